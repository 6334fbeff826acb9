/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Purchase: d() token, f() product ids, a() account identifiers, c() state (1 purchased, 2 pending), g() acknowledged. */
public class q {
    private final String token;
    private final String productId;
    private final Ids ids;
    private final int state;

    public q(String token, String productId, String accountId, String profileId, int state) {
        this.token = token;
        this.productId = productId;
        this.ids = new Ids(accountId, profileId);
        this.state = state;
    }

    public String d() { return token; }
    public List<String> f() { return Collections.singletonList(productId); }
    public Ids a() { return ids; }
    public int c() { return state; }
    public boolean g() { return false; }

    /** AccountIdentifiers: a() account id, b() profile id. */
    public static class Ids {
        private final String accountId;
        private final String profileId;

        Ids(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String a() { return accountId; }
        public String b() { return profileId; }
    }
}
