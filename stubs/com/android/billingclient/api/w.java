/* Stand-in for Google Play Billing's SkuDetailsResponseListener (shrunk name w). See f. */
package com.android.billingclient.api;

public interface w {
    void onSkuDetailsResponse(j result, java.util.List details);
}
