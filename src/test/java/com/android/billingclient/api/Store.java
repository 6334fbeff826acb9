package com.android.billingclient.api;

/** Test code's hold on the billing stand-in: how it answers the next purchase flows, and its purchases. */
public final class Store {

    /** Flows end paid, as a purchase in the given state (1 purchased, 2 pending). */
    public static void pays(int state) {
        f.flowResponse = 0;
        f.flowState = state;
    }

    /** Flows end with this response code (1 user cancel, 4 item unavailable, 6 error). */
    public static void answers(int response) {
        f.flowResponse = response;
    }

    /** Back to the stand-in's own answer (the user cancels) and no purchases. */
    public static void reset() {
        answers(1);
        synchronized (f.owned) {
            f.owned.clear();
        }
    }

    public static int owned() {
        synchronized (f.owned) {
            return f.owned.size();
        }
    }

    /** The token of the latest purchase. */
    public static String token() {
        synchronized (f.owned) {
            return f.owned.get(f.owned.size() - 1).d();
        }
    }
}
