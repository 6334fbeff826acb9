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
    private final a_2 ids;
    private final int state;
    boolean acknowledged;

    public q(String token, String productId, String accountId, String profileId, int state) {
        this.token = token;
        this.productId = productId;
        this.ids = new a_2(accountId, profileId);
        this.state = state;
    }

    public String d() { return token; }
    public List<String> f() { return Collections.singletonList(productId); }
    public a_2 a() { return ids; }
    public int c() { return state; }
    public boolean g() { return acknowledged; }
}
