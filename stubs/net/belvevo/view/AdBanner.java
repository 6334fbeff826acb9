// Stand-in for Belvevo's banner view (not served): a solid block; a load fills it unless the frame
// id starts with "nofill". A tap reports the tap and the return to the app. Callbacks come on the
// main thread.
package net.belvevo.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import net.belvevo.listener.AdBannerListener;

public class AdBanner extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String frameId;
    private AdBannerListener listener;

    public AdBanner(Activity activity, String frameId, AdBannerListener listener) {
        super(activity);
        this.frameId = frameId;
        this.listener = listener;
        setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onTapAd(this);
                this.listener.onBackApplication(this);
            }
        });
    }

    public void load() {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (frameId != null && !frameId.startsWith("nofill")) {
                setBackgroundColor(Color.rgb(0xcc, 0x66, 0x00));
                listener.onReceiveAd(this);
            } else {
                listener.onFailure(this, new Exception("no fill"));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
