/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** SkuDetailsParams: c() gives the builder, b(skus), c(type), a() builds. */
public class v {
    final List<String> skus = new ArrayList<>();
    String type;

    public static v c() {
        return new v();
    }

    public v b(List<String> skuList) {
        skus.addAll(skuList);
        return this;
    }

    public v c(String skuType) {
        type = skuType;
        return this;
    }

    public v a() {
        return this;
    }
}
