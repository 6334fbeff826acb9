// Stand-in for Belvevo's full-screen interstitial (not served): a load fills a plain ad unless the
// frame id starts with "nofill"; show() shows it and closes it. Callbacks come on the main thread.
package net.belvevo.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import net.belvevo.listener.AdFullscreenInterstitialListener;

public class AdFullscreenInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String frameId;
    private final AdFullscreenInterstitialListener listener;
    private boolean loaded;

    public AdFullscreenInterstitial(Activity activity, String frameId, AdFullscreenInterstitialListener listener) {
        this.frameId = frameId;
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        main.post(() -> {
            loaded = frameId != null && !frameId.startsWith("nofill");
            if (loaded) {
                listener.onReceiveAd();
            } else {
                listener.onLoadFailure(new Exception("no fill"));
            }
        });
    }

    public void show() {
        if (!loaded) {
            main.post(() -> listener.onShowFailure(new Exception("not loaded")));
            return;
        }
        loaded = false;
        main.post(listener::onShowAd);
        main.post(listener::onCloseAd);
    }

    public void dismiss() {
        loaded = false;
    }
}
