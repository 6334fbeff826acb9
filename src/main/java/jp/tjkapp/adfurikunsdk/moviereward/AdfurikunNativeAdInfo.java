package jp.tjkapp.adfurikunsdk.moviereward;

/** A loaded native, banner or rectangle ad: the worker that holds its view, its network and placement. */
public class AdfurikunNativeAdInfo {
    private final AdNetworkWorkerCommon worker;
    private final String adNetworkKey;
    private final String placementId;
    private String mediaTypeStatus;

    public AdfurikunNativeAdInfo(AdNetworkWorkerCommon worker, String adNetworkKey, String placementId) {
        this.worker = worker;
        this.adNetworkKey = adNetworkKey;
        this.placementId = placementId;
    }

    public String getMediaTypeStatus() {
        return mediaTypeStatus;
    }

    public void setMediaTypeStatus(String mediaTypeStatus) {
        this.mediaTypeStatus = mediaTypeStatus;
    }
}
