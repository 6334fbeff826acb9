// Stand-in for the Vungle SDK's banner settings (not served).
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
    final AdSize size;

    public BannerAdConfig(AdSize size) {
        this.size = size;
    }
}
