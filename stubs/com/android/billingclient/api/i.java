/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

/** BillingFlowParams: a() gives the builder a_2 (d(details), b(account id), c(profile id), a() builds). */
public class i {
    u details;
    String accountId;
    String profileId;

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private final i params = new i();

        public a_2 d(u skuDetails) { params.details = skuDetails; return this; }
        public a_2 b(String accountId) { params.accountId = accountId; return this; }
        public a_2 c(String profileId) { params.profileId = profileId; return this; }
        public i a() { return params; }
    }
}
