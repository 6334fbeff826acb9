// Stand-in for the Tapjoy SDK (not served): a limited connect succeeds on the main thread unless the
// SDK key starts with "nofill"; a placement exists only once connected.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tapjoy {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final TJPrivacyPolicy PRIVACY_POLICY = new TJPrivacyPolicy();
    private static boolean limitedConnected;
    private static Activity activity;
    private static boolean debug;

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return PRIVACY_POLICY;
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static boolean isLimitedConnected() {
        return limitedConnected;
    }

    /**
     * No network call is made here, and only a null key or one beginning with "nofill" fails,
     * unlike Tapjoy, whose connect goes over the network.
     */
    public static void limitedConnect(Context context, final String sdkKey, final TJConnectListener listener) {
        MAIN.post(() -> {
            if (sdkKey != null && !sdkKey.startsWith("nofill")) {
                limitedConnected = true;
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
    }

    public static void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static TJPlacement getLimitedPlacement(String placementName, TJPlacementListener listener) {
        return limitedConnected ? new TJPlacement(placementName, listener) : null;
    }
}
