/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, finds no purchases and answers every purchase as not paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * BillingClient. Answers on the main thread, as the library does: startConnection connects; a product query
 * gives details for each id asked; a purchase flow ends with user canceled (1), so nothing is ever paid;
 * the purchases query finds none; consume and acknowledge find the item not owned (8).
 */
public class f {
    private final t purchasesListener;
    private boolean ready;
    private final Handler main = new Handler(Looper.getMainLooper());

    private f(t purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder f(Activity activity) {
        return new Builder();
    }

    public static class Builder {
        private t listener;

        public Builder c(t purchasesUpdatedListener) { listener = purchasesUpdatedListener; return this; }
        public Builder b() { return this; }
        public f a() { return new f(listener); }
    }

    public boolean d() {
        return ready;
    }

    public void i(final h stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new j(0));
        });
    }

    public void h(v params, final w listener) {
        final List<u> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new u(sku, params.type));
        }
        main.post(() -> listener.onSkuDetailsResponse(new j(0), details));
    }

    public j e(Activity activity, i params) {
        main.post(() -> purchasesListener.onPurchasesUpdated(new j(1), null));
        return new j(0);
    }

    public void g(String skuType, final s listener) {
        main.post(() -> listener.onQueryPurchasesResponse(new j(0), new ArrayList<q>()));
    }

    public void a(b_2 params, final c_2 listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(new j(8)));
    }

    public void b(final k params, final l listener) {
        main.post(() -> listener.onConsumeResponse(new j(8), params.token));
    }

    public void c() {
        ready = false;
    }
}
