// Stand-in for the Belvevo SDK's interstitial listener (not served).
package net.belvevo.listener;

public class AdFullscreenInterstitialListener {
    public void onReceiveAd() {
    }

    public void onLoadFailure(Exception e) {
    }

    public void onShowAd() {
    }

    public void onShowFailure(Exception e) {
    }

    public void onCloseAd() {
    }

    public void onTapAd() {
    }

    public void onCancelDisplayRate() {
    }
}
