/* Stand-in for Google Play Billing's BillingFlowParams (shrunk name i, builder i.a_2): the product and the two account ids. See f. */
package com.android.billingclient.api;

public class i {
    u details;
    String accountId;
    String profileId;

    public static class a_2 {
        private final i params = new i();

        public a_2 d(u details) {
            params.details = details;
            return this;
        }

        public a_2 b(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public a_2 c(String profileId) {
            params.profileId = profileId;
            return this;
        }

        public i a() {
            return params;
        }
    }

    public static a_2 a() {
        return new a_2();
    }
}
