// Stand-in for a Vungle banner view (not served): a solid block once rendered; a click reports it.
package com.vungle.warren;

import android.graphics.Color;
import android.content.Context;
import android.view.View;
import com.vungle.warren.AdConfig.AdSize;

public class VungleBanner extends View {
    private final String placementId;
    private PlayAdCallback callback;

    VungleBanner(Context context, String placementId, AdSize size, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        setOnClickListener(v -> {
            if (this.callback != null) {
                this.callback.onAdClick(placementId);
            }
        });
    }

    /**
     * Only paints a solid colour and calls onAdStart at once, where Vungle's banner draws the
     * loaded ad.
     */
    public void renderAd() {
        setBackgroundColor(Color.rgb(0x00, 0x99, 0x99));
        if (callback != null) {
            callback.onAdStart(placementId);
        }
    }

    public void destroyAd() {
        callback = null;
        setBackgroundColor(Color.TRANSPARENT);
    }
}
