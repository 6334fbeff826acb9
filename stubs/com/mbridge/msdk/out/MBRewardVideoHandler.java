// Stand-in for Mintegral's reward video (not served): a load fills a plain video unless the unit
// id starts with "nofill"; show() plays it to the end and closes it. Callbacks come on the main
// thread.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private boolean ready;
    private int mute;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void playVideoMute(int mute) {
        this.mute = mute;
    }

    public void load() {
        MBridgeSDK.MAIN.post(() -> {
            if (ids.getUnitId() == null || ids.getUnitId().startsWith("nofill")) {
                listener.onVideoLoadFail(ids, "no fill");
                return;
            }
            listener.onLoadSuccess(ids);
            ready = true;
            listener.onVideoLoadSuccess(ids);
        });
    }

    public void show() {
        if (!ready) {
            MBridgeSDK.MAIN.post(() -> listener.onShowFail(ids, "not ready"));
            return;
        }
        ready = false;
        MBridgeSDK.MAIN.post(() -> listener.onAdShow(ids));
        MBridgeSDK.MAIN.post(() -> listener.onVideoComplete(ids));
        MBridgeSDK.MAIN.post(() -> listener.onAdClose(ids, new RewardInfo()));
    }

    public void clearBitmapCache() {
    }

    public void clearVideoCache() {
        ready = false;
    }
}
