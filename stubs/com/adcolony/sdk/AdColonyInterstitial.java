// Stand-in for an AdColony interstitial (not served): show() opens it, plays it to the end and
// closes it. A shown or destroyed ad is expired. As the SDK's, cancel() answers true only for an ad
// still on screen, and false once it has closed.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean showing;
    private boolean destroyed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return shown || destroyed;
    }

    public void show() {
        if (isExpired()) {
            return;
        }
        AdColony.MAIN.post(() -> {
            showing = true;
            listener.onOpened(this);
        });
        AdColony.MAIN.post(() -> {
            shown = true;
            showing = false;
            listener.onClosed(this);
        });
    }

    public boolean cancel() {
        return showing;
    }

    public void destroy() {
        destroyed = true;
    }
}
