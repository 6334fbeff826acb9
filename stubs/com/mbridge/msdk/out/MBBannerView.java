// Stand-in for Mintegral's banner view (not served): a solid block; a load fills it unless the unit
// id starts with "nofill"; a click reports the click. Callbacks come on the main thread.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(ids);
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MBridgeSDK.MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (ids == null || ids.getUnitId() == null || ids.getUnitId().startsWith("nofill")) {
                listener.onLoadFailed(ids, "no fill");
            } else {
                setBackgroundColor(Color.rgb(0x88, 0x22, 0xaa));
                listener.onLoadSuccessed(ids);
            }
        });
    }

    public void release() {
        listener = null;
    }
}
