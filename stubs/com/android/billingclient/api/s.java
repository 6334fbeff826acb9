/* Stand-in for Google Play Billing's PurchasesResponseListener (shrunk name s). See f. */
package com.android.billingclient.api;

public interface s {
    void onQueryPurchasesResponse(j result, java.util.List purchases);
}
