/*
 * An immutable pair of network key and display name, set once in the constructor and passed to the
 * reward listener's playing and close callbacks.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/** The network that played a rewarded movie. */
public class MovieRewardData {
    private final String adnetworkKey;
    private final String adnetworkName;

    public MovieRewardData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }

    public String getAdnetworkKey() {
        return adnetworkKey;
    }

    public String getAdnetworkName() {
        return adnetworkName;
    }
}
