/* Stand-in for Google Play Billing's SkuDetails (shrunk name u): a product, named by its id. See f. */
package com.android.billingclient.api;

public class u {
    private final String id;
    private final String type;

    u(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String a() {
        return id;
    }

    public String b() {
        return "0";
    }

    public String c() {
        return id;
    }

    public String d() {
        return id;
    }

    public String e() {
        return type;
    }
}
