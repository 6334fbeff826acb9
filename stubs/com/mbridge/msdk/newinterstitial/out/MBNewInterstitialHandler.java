// Stand-in for Mintegral's interstitial (not served): a load fills a plain video unless the unit id
// starts with "nofill"; show() plays it to the end and closes it. Callbacks come on the main thread.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBNewInterstitialHandler {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private NewInterstitialListener listener;
    private boolean ready;
    private int mute;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void playVideoMute(int mute) {
        this.mute = mute;
    }

    public void load() {
        main.post(() -> {
            if (ids.getUnitId() == null || ids.getUnitId().startsWith("nofill")) {
                listener.onResourceLoadFail(ids, "no fill");
                return;
            }
            listener.onLoadCampaignSuccess(ids);
            ready = true;
            listener.onResourceLoadSuccess(ids);
        });
    }

    public void show() {
        if (!ready) {
            main.post(() -> listener.onShowFail(ids, "not ready"));
            return;
        }
        ready = false;
        main.post(() -> listener.onAdShow(ids));
        main.post(() -> listener.onVideoComplete(ids));
        main.post(() -> listener.onAdClose(ids, new RewardInfo()));
    }

    public void clearVideoCache() {
        ready = false;
    }
}
