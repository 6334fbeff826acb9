/*
 * Wraps a banner worker's ad in the native ad info type, adding nothing of its own.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/** A loaded 320x50 banner. */
public class AdfurikunBannerAdInfo extends AdfurikunNativeAdInfo {
    public AdfurikunBannerAdInfo(BannerWorker worker, String adNetworkKey, String placementId) {
        super(worker, adNetworkKey, placementId);
    }
}
