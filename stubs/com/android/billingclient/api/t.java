/* Stand-in for Google Play Billing's PurchasesUpdatedListener (shrunk name t). See f. */
package com.android.billingclient.api;

public interface t {
    void onPurchasesUpdated(j result, java.util.List purchases);
}
