// Stand-in for Belvevo's rewarded ad (not served): a load fills a plain ad unless the frame id
// starts with "nofill" (code 204); show() opens it, plays it, grants the reward and closes it.
// Callbacks come on the main thread.
package net.belvevo.sdk.rewardedad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BelvevoRewardedAd {

    public interface Listener {
        void onLoaded(BelvevoRewardedAd ad);

        void onLoadFailed(BelvevoRewardedAd ad, BelvevoRewardedAdException error);

        void onOpened(BelvevoRewardedAd ad);

        void onStarted(BelvevoRewardedAd ad);

        void onShouldReward(BelvevoRewardedAd ad);

        void onPlaybackFailed(BelvevoRewardedAd ad, BelvevoRewardedAdException error);

        void onClosed(BelvevoRewardedAd ad);

        void onClicked(BelvevoRewardedAd ad);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String frameId;
    private final Listener listener;
    private boolean available;

    public BelvevoRewardedAd(String frameId, Listener listener) {
        this.frameId = frameId;
        this.listener = listener;
    }

    public boolean isAvailable() {
        return available;
    }

    public void load(Activity activity) {
        main.post(() -> {
            available = frameId != null && !frameId.startsWith("nofill");
            if (available) {
                listener.onLoaded(this);
            } else {
                listener.onLoadFailed(this, new BelvevoRewardedAdException(204, "no fill"));
            }
        });
    }

    public void show(Activity activity) {
        if (!available) {
            main.post(() -> listener.onPlaybackFailed(this, new BelvevoRewardedAdException(400, "not loaded")));
            return;
        }
        available = false;
        main.post(() -> {
            listener.onOpened(this);
            listener.onStarted(this);
        });
        main.post(() -> listener.onShouldReward(this));
        main.post(() -> listener.onClosed(this));
    }
}
