// Stand-in for the Vungle SDK (not served): init succeeds on the main thread a moment later; a
// placement loads a plain ad unless its id starts with "nofill"; playAd plays it to the end, grants
// the reward and ends it. Callbacks come on the main thread.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.vungle.warren.error.VungleException;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final long INIT_DELAY_MS = 500;
    private static boolean initialized;
    static Context context;
    private static final Set<String> loaded = new HashSet<>();
    private static Boolean coppa;
    private static Consent consent;

    public static void updateUserCoppaStatus(boolean isUserCoppa) {
        coppa = isUserCoppa;
    }

    public static void updateConsentStatus(Consent status, String version) {
        consent = status;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The app id is ignored and init always succeeds after INIT_DELAY_MS, unlike Vungle, whose
     * init can end in onError.
     */
    public static void init(String appId, Context context, final InitCallback callback) {
        Vungle.context = context.getApplicationContext();
        MAIN.postDelayed(() -> {
            initialized = true;
            callback.onSuccess();
        }, INIT_DELAY_MS);
    }

    static boolean fills(String placementId) {
        return initialized && placementId != null && !placementId.startsWith("nofill");
    }

    public static void loadAd(final String placementId, AdConfig config, final LoadAdCallback callback) {
        MAIN.post(() -> {
            if (fills(placementId)) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    /**
     * Nothing is shown on screen and the config is ignored; only the callbacks are posted, unlike
     * Vungle, which plays a full-screen ad.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            MAIN.post(() -> callback.onError(placementId, new VungleException(VungleException.CANNOT_PLAY)));
            return;
        }
        MAIN.post(() -> {
            callback.creativeId(placementId);
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
        MAIN.post(() -> callback.onAdRewarded(placementId));
        MAIN.post(() -> {
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
