/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

/** ConsumeParams: b() gives the builder, b(token), a() builds. */
public class k {
    String token;

    public static k b() {
        return new k();
    }

    public k b(String purchaseToken) {
        token = purchaseToken;
        return this;
    }

    public k a() {
        return this;
    }
}
