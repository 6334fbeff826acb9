// Stand-in for AMoAd's interstitial video (not served): one instance per sid and tag. A load fills
// a plain video unless the sid starts with "nofill" (Empty); show() plays it to the end and
// dismisses it. Callbacks come on the main thread.
package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class AMoAdInterstitialVideo {

    public interface Listener {
        void onLoad(AMoAdInterstitialVideo video, AdResult result);

        void onStart(AMoAdInterstitialVideo video);

        void onShown(AMoAdInterstitialVideo video);

        void onComplete(AMoAdInterstitialVideo video);

        void onDismissed(AMoAdInterstitialVideo video);

        void onFailed(AMoAdInterstitialVideo video);

        void onClick(AMoAdInterstitialVideo video);
    }

    private static final Map<String, AMoAdInterstitialVideo> INSTANCES = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String sid;
    private Listener listener;
    private boolean loaded;
    private boolean showing;

    private AMoAdInterstitialVideo(String sid) {
        this.sid = sid;
    }

    public static synchronized AMoAdInterstitialVideo sharedInstance(Context context, String sid, String tag) {
        String key = sid + "/" + tag;
        AMoAdInterstitialVideo video = INSTANCES.get(key);
        if (video == null) {
            video = new AMoAdInterstitialVideo(sid);
            INSTANCES.put(key, video);
        }
        return video;
    }

    /**
     * Ignores its flag in this stub, where the video always plays to the end; in the AMoAd SDK it
     * decides whether the user may close the video before it finishes.
     */
    public void setCancellable(boolean cancellable) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(Context context) {
        MAIN.post(() -> {
            loaded = sid != null && !sid.startsWith("nofill");
            if (listener != null) {
                listener.onLoad(this, loaded ? AdResult.Success : AdResult.Empty);
            }
        });
    }

    public void show(Context context) {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        showing = true;
        final Listener l = listener;
        MAIN.post(() -> {
            l.onShown(this);
            l.onStart(this);
        });
        MAIN.post(() -> l.onComplete(this));
        MAIN.post(() -> {
            if (showing) {
                showing = false;
                l.onDismissed(this);
            }
        });
    }

    public void dismiss(Context context) {
        showing = false;
    }
}
