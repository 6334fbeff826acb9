/*
 * Stand-in for Google Play Billing's client (BillingClient, called here by its shrunk name f), which needs
 * the Play Store. It connects at once, gives product details for the ids it is asked about, finds the
 * purchases made through it, and answers every purchase flow as not paid (the user cancels). Only test
 * code sets the package-private flowResponse/flowState to make a flow pay.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class f {

    /** The answer to a purchase flow: 1 user cancel; 0 paid (test code only), then a purchase in flowState. */
    static int flowResponse = 1;
    static int flowState = 1;
    /** The purchases made and not consumed, as the store keeps them. */
    static final List<q> owned = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private t listener;
    private boolean ready;

    public static class Builder {
        private final f client = new f();

        public Builder c(t listener) {
            client.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public f a() {
            return client;
        }
    }

    public static Builder f(Activity activity) {
        return new Builder();
    }

    public boolean d() {
        return ready;
    }

    public void i(final h listener) {
        ready = true;
        main.post(new Runnable() {
            public void run() { listener.onBillingSetupFinished(new j(0)); }
        });
    }

    public void c() {
        ready = false;
    }

    public void h(v params, final w listener) {
        final List<u> details = new ArrayList<>();
        for (String id : params.skus) {
            if (id != null && !id.isEmpty()) {
                details.add(new u(id, params.type));
            }
        }
        main.post(new Runnable() {
            public void run() { listener.onSkuDetailsResponse(new j(0), details); }
        });
    }

    public j e(Activity activity, i params) {
        final int response = flowResponse;
        final List<q> purchases = new ArrayList<>();
        if (response == 0) {
            q purchase = new q(UUID.randomUUID().toString(), params.details.c(), new a_2(params.accountId, params.profileId), flowState);
            synchronized (owned) {
                owned.add(purchase);
            }
            purchases.add(purchase);
        }
        main.post(new Runnable() {
            public void run() { listener.onPurchasesUpdated(new j(response), response == 0 ? purchases : null); }
        });
        return new j(0);
    }

    public void g(String type, final s listener) {
        final List<q> purchases;
        synchronized (owned) {
            purchases = "inapp".equals(type) ? new ArrayList<>(owned) : new ArrayList<q>();
        }
        main.post(new Runnable() {
            public void run() { listener.onQueryPurchasesResponse(new j(0), purchases); }
        });
    }

    public void b(final k params, final l listener) {
        final int response = find(params.token, true) ? 0 : 8;
        main.post(new Runnable() {
            public void run() { listener.onConsumeResponse(new j(response), params.token); }
        });
    }

    public void a(b_2 params, final c_2 listener) {
        final int response = find(params.token, false) ? 0 : 8;
        main.post(new Runnable() {
            public void run() { listener.onAcknowledgePurchaseResponse(new j(response)); }
        });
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
