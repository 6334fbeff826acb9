/* Stand-in for Google Play Billing's BillingResult (shrunk name j): the response code. See f. */
package com.android.billingclient.api;

public class j {
    private final int code;

    j(int code) {
        this.code = code;
    }

    public int b() {
        return code;
    }
}
