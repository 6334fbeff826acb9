/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

/** SkuDetails of a product the query asked for; the stand-in has no catalogue, so name and description are the id. */
public class u {
    final String productId;
    private final String type;

    u(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String a() { return productId; }
    public String b() { return "0"; }
    public String c() { return productId; }
    public String d() { return productId; }
    public String e() { return type; }
}
