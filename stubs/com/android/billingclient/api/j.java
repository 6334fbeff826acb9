/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

/** BillingResult: b() is the response code (0 OK, 1 user canceled, 4 item unavailable, 7 already owned, 8 not owned). */
public class j {
    private final int code;

    j(int code) {
        this.code = code;
    }

    public int b() {
        return code;
    }
}
