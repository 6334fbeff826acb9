/* Stand-in for Google Play Billing's Purchase (shrunk name q). See f. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class q {
    private final String token;
    private final String productId;
    private final a_2 accountIds;
    private final int state;
    boolean acknowledged;

    q(String token, String productId, a_2 accountIds, int state) {
        this.token = token;
        this.productId = productId;
        this.accountIds = accountIds;
        this.state = state;
    }

    public String d() {
        return token;
    }

    public List<String> f() {
        return Collections.singletonList(productId);
    }

    public a_2 a() {
        return accountIds;
    }

    public int c() {
        return state;
    }

    public boolean g() {
        return acknowledged;
    }
}
