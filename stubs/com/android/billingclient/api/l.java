/* Stand-in for Google Play Billing's ConsumeResponseListener (shrunk name l). See f. */
package com.android.billingclient.api;

public interface l {
    void onConsumeResponse(j result, String purchaseToken);
}
