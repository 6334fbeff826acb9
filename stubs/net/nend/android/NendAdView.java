// Stand-in for nend's banner view (not served): a solid block; a load fills it unless the api key
// starts with "nofill"; a click reports it. Callbacks come on the main thread.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NendAdView extends View {

    public static class NendError {
        private final String message;

        NendError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final int spotId;
    private final String apiKey;
    private NendAdInformationListener listener;
    private NendError nendError;
    private boolean paused;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    public void setListener(NendAdInformationListener listener) {
        this.listener = listener;
    }

    public NendError getNendError() {
        return nendError;
    }

    /**
     * Paints a solid colour instead of an ad and fails only for a null api key or one starting
     * with "nofill", where nend fetches the spot's ad over the network.
     */
    public void loadAd() {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (apiKey != null && !apiKey.startsWith("nofill")) {
                nendError = null;
                setBackgroundColor(Color.rgb(0xaa, 0x22, 0x22));
                listener.onReceiveAd(this);
            } else {
                nendError = new NendError("no fill: spot " + spotId);
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
