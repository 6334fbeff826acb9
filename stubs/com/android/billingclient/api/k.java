/* Stand-in for Google Play Billing's ConsumeParams (shrunk name k): the purchase token. See f. */
package com.android.billingclient.api;

public class k {
    String token;

    public static class Builder {
        private final k params = new k();

        public Builder b(String token) {
            params.token = token;
            return this;
        }

        public k a() {
            return params;
        }
    }

    public static Builder b() {
        return new Builder();
    }
}
