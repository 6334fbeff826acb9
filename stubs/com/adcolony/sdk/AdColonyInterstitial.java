// Stand-in for an AdColony interstitial (not served): show() opens it, plays it to the end and
// closes it. A shown or destroyed ad is expired; cancel() releases it and tells whether it was shown.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;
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
        AdColony.MAIN.post(() -> listener.onOpened(this));
        AdColony.MAIN.post(() -> {
            shown = true;
            listener.onClosed(this);
        });
    }

    public boolean cancel() {
        boolean wasShown = shown;
        destroyed = true;
        return wasShown;
    }

    public void destroy() {
        destroyed = true;
    }
}
