/*
 * Stand-in for the Google Play Billing Library (not served), under the shrunk names SnwPurchase calls.
 * See f (the client): it connects, keeps the purchases made through it and answers every purchase as not
 * paid (the user cancels). Only test code sets the package-private flowResponse/flowState to make a flow pay.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * BillingClient. Answers on the main thread, as the library does: startConnection connects; a product query
 * gives details for each id asked; a purchase flow ends with user canceled (1), so nothing is ever paid;
 * the purchases query finds the purchases made and not consumed; consume and acknowledge find any other
 * item not owned (8).
 */
public class f {
    /** The answer to a purchase flow: 1 user cancel; 0 paid (test code only), then a purchase in flowState. */
    static int flowResponse = 1;
    static int flowState = 1;
    /** The purchases made and not consumed, as the store keeps them. */
    static final List<q> owned = new ArrayList<>();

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
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new j(0)));
    }

    public void h(v params, final w listener) {
        final List<u> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (sku != null && !sku.isEmpty()) {
                details.add(new u(sku, params.type));
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(new j(0), details));
    }

    public j e(Activity activity, i params) {
        final int response = flowResponse;
        final List<q> purchases = new ArrayList<>();
        if (response == 0) {
            q purchase = new q(UUID.randomUUID().toString(), params.details.productId, params.accountId, params.profileId, flowState);
            synchronized (owned) {
                owned.add(purchase);
            }
            purchases.add(purchase);
        }
        main.post(() -> purchasesListener.onPurchasesUpdated(new j(response), response == 0 ? purchases : null));
        return new j(0);
    }

    public void g(String skuType, final s listener) {
        final List<q> purchases;
        synchronized (owned) {
            purchases = "inapp".equals(skuType) ? new ArrayList<>(owned) : new ArrayList<q>();
        }
        main.post(() -> listener.onQueryPurchasesResponse(new j(0), purchases));
    }

    public void a(b_2 params, final c_2 listener) {
        final int response = find(params.token, false) ? 0 : 8;
        main.post(() -> listener.onAcknowledgePurchaseResponse(new j(response)));
    }

    public void b(final k params, final l listener) {
        final int response = find(params.token, true) ? 0 : 8;
        main.post(() -> listener.onConsumeResponse(new j(response), params.token));
    }

    public void c() {
        ready = false;
    }

    /** Whether the store holds the token; consumed, it is taken out, else marked acknowledged. */
    private static boolean find(String token, boolean consume) {
        synchronized (owned) {
            for (Iterator<q> it = owned.iterator(); it.hasNext(); ) {
                q purchase = it.next();
                if (purchase.d().equals(token)) {
                    if (consume) {
                        it.remove();
                    } else {
                        purchase.acknowledged = true;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
