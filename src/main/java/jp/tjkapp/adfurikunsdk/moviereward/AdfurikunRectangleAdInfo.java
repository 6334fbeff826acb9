/*
 * Narrows the native ad info to rectangles by accepting only a BannerWorker as the worker.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/** A loaded 300x250 rectangle. */
public class AdfurikunRectangleAdInfo extends AdfurikunNativeAdInfo {
    public AdfurikunRectangleAdInfo(BannerWorker worker, String adNetworkKey, String placementId) {
        super(worker, adNetworkKey, placementId);
    }
}
