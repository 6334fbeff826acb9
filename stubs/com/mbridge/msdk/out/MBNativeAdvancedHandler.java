// Stand-in for Mintegral's native advanced ad (not served): its view group is a solid block of the
// set size once loaded; a load fills it unless the unit id starts with "nofill". The impression is
// logged when the view group is attached to a window; a click reports the click. Callbacks come on
// the main thread.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MBNativeAdvancedHandler {
    private final MBridgeIds ids;
    private final FrameLayout adViewGroup;
    private NativeAdvancedAdListener listener;
    private boolean loaded;

    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
        adViewGroup = new FrameLayout(activity);
        adViewGroup.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(ids);
            }
        });
        adViewGroup.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (loaded && listener != null) {
                    MBridgeSDK.MAIN.post(() -> listener.onLogImpression(ids));
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void setNativeViewSize(int width, int height) {
        adViewGroup.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    public void setCloseButtonState(MBMultiStateEnum state) {
    }

    public void setPlayMuteState(int state) {
    }

    public void autoLoopPlay(int type) {
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    public void load() {
        MBridgeSDK.MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (ids.getUnitId() == null || ids.getUnitId().startsWith("nofill")) {
                listener.onLoadFailed(ids, "no fill");
            } else {
                loaded = true;
                adViewGroup.setBackgroundColor(Color.rgb(0x22, 0x66, 0xaa));
                listener.onLoadSuccessed(ids);
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        listener = null;
        loaded = false;
    }
}
