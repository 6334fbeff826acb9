/* Stand-in for Google Play Billing's BillingClientStateListener (shrunk name h). See f. */
package com.android.billingclient.api;

public interface h {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(j result);
}
