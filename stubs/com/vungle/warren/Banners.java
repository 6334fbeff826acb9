// Stand-in for the Vungle SDK's banners (not served): a banner placement loads unless its id starts
// with "nofill"; getBanner gives the loaded banner's view.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;
import java.util.HashSet;
import java.util.Set;

public class Banners {
    private static final Set<String> loaded = new HashSet<>();

    public static void loadBanner(final String placementId, BannerAdConfig config, final LoadAdCallback callback) {
        Vungle.MAIN.post(() -> {
            if (Vungle.fills(placementId)) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
            }
        });
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        return loaded.remove(placementId) ? new VungleBanner(Vungle.context, placementId, config.size, callback) : null;
    }
}
