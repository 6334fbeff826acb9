/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

import java.util.List;

/** SkuDetailsResponseListener. */
public interface w {
    void onSkuDetailsResponse(j billingResult, List list);
}
