/* Stand-in for Google Play Billing's AcknowledgePurchaseParams (shrunk name b_2): the purchase token. See f. */
package com.android.billingclient.api;

public class b_2 {
    String token;

    public static class Builder {
        private final b_2 params = new b_2();

        public Builder b(String token) {
            params.token = token;
            return this;
        }

        public b_2 a() {
            return params;
        }
    }

    public static Builder b() {
        return new Builder();
    }
}
