/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

/** AcknowledgePurchaseParams: b() gives the builder, b(token), a() builds. */
public class b_2 {
    String token;

    public static b_2 b() {
        return new b_2();
    }

    public b_2 b(String purchaseToken) {
        token = purchaseToken;
        return this;
    }

    public b_2 a() {
        return this;
    }
}
