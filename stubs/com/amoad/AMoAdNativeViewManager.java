// Stand-in for AMoAd's native view manager (not served): renderAd receives a plain ad for the sid
// into the given view, or fails when the sid starts with "nofill"; updateAd binds the received ad
// to the views rendered under that sid and tag. Callbacks come on the main thread.
package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.HashMap;
import java.util.Map;

public class AMoAdNativeViewManager {
    private static AMoAdNativeViewManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, View> views = new HashMap<>();
    private final Map<String, AMoAdNativeListener> listeners = new HashMap<>();

    public static synchronized AMoAdNativeViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new AMoAdNativeViewManager();
        }
        return instance;
    }

    public void prepareAd(String sid, boolean iconImage, boolean mainImage) {
    }

    public void renderAd(final String sid, final String tag, final View view, final AMoAdNativeFailureListener failureListener,
                         final AMoAdNativeListener listener, Object imageLoader, Object options) {
        main.post(() -> {
            if (sid == null || sid.startsWith("nofill")) {
                failureListener.onFailure(sid, tag, view);
                return;
            }
            views.put(sid + "/" + tag, view);
            listeners.put(sid + "/" + tag, listener);
            listener.onReceived(sid, tag, view, AMoAdNativeListener.Result.Success);
            listener.onImageReceived(sid, tag, view, AMoAdNativeListener.Result.Success);
        });
    }

    public void updateAd(final String sid, final String tag) {
        main.post(() -> {
            View view = views.get(sid + "/" + tag);
            AMoAdNativeListener listener = listeners.get(sid + "/" + tag);
            if (view instanceof AMoAdNativeMainVideoView && listener != null) {
                ((AMoAdNativeMainVideoView) view).bind(() -> listener.onClicked(sid, tag, view));
            }
        });
    }
}
