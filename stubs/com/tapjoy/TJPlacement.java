// Stand-in for a Tapjoy placement (not served): a request finds a plain video unless the placement
// name starts with "nofill", then downloads it; showContent() plays it to the end and dismisses it.
// Callbacks come on the main thread.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean available;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void setMediationName(String mediationName) {
    }

    public void setAdapterVersion(String adapterVersion) {
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        Tapjoy.MAIN.post(() -> {
            available = name != null && !name.startsWith("nofill");
            listener.onRequestSuccess(this);
        });
        Tapjoy.MAIN.post(() -> {
            if (available) {
                ready = true;
                listener.onContentReady(this);
            }
        });
    }

    public void showContent() {
        if (!ready) {
            return;
        }
        ready = false;
        available = false;
        Tapjoy.MAIN.post(() -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
            }
        });
        Tapjoy.MAIN.post(() -> {
            if (videoListener != null) {
                videoListener.onVideoComplete(this);
            }
        });
        Tapjoy.MAIN.post(() -> listener.onContentDismiss(this));
    }
}
