// Stand-in for AMoAd's native main video view (not served): a solid block once an ad is bound to
// it. Its video starts when the view is attached to a window and plays to the end; a click on it
// reports the ad's click.
package com.amoad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AMoAdNativeMainVideoView extends FrameLayout {

    public interface Listener {
        void onStart(AMoAdNativeMainVideoView view);

        void onComplete(AMoAdNativeMainVideoView view);

        void onFailed(AMoAdNativeMainVideoView view);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean bound;

    public AMoAdNativeMainVideoView(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    void bind(Runnable onClick) {
        bound = true;
        setBackgroundColor(Color.rgb(0x22, 0x88, 0x44));
        setOnClickListener(v -> onClick.run());
        if (isAttachedToWindow()) {
            playVideo();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bound) {
            playVideo();
        }
    }

    private void playVideo() {
        main.post(() -> {
            if (listener != null) {
                listener.onStart(this);
            }
        });
        main.post(() -> {
            if (listener != null) {
                listener.onComplete(this);
            }
        });
    }
}
