// Stand-in for the AdColony SDK (not served): configure, then each zone request fills a plain
// interstitial, unless the zone id starts with "nofill". Callbacks come on the main thread.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appId;

    public static void configure(Activity activity, AdColonyAppOptions options, String appId) {
        AdColony.appId = appId;
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        MAIN.post(() -> {
            if (appId != null && zoneId != null && !zoneId.startsWith("nofill")) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
