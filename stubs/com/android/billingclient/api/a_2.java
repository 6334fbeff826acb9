/* Stand-in for Google Play Billing's AccountIdentifiers (shrunk name a_2): the two ids a purchase carries. See f. */
package com.android.billingclient.api;

public class a_2 {
    private final String accountId;
    private final String profileId;

    a_2(String accountId, String profileId) {
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public String a() {
        return accountId;
    }

    public String b() {
        return profileId;
    }
}
