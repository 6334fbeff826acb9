/* Stand-in for Google Play Billing's SkuDetailsParams (shrunk name v): the product ids and their type. See f. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class v {
    List<String> skus = new ArrayList<>();
    String type;

    public static class Builder {
        private final v params = new v();

        public Builder b(List<String> skus) {
            params.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder c(String type) {
            params.type = type;
            return this;
        }

        public v a() {
            return params;
        }
    }

    public static Builder c() {
        return new Builder();
    }
}
