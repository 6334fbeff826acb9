// Stand-in for the Belvevo SDK's banner listener (not served).
package net.belvevo.listener;

import net.belvevo.view.AdBanner;

public class AdBannerListener {
    public void onReceiveAd(AdBanner banner) {
    }

    public void onFailure(AdBanner banner, Exception e) {
    }

    public void onTapAd(AdBanner banner) {
    }

    public void onBackApplication(AdBanner banner) {
    }
}
