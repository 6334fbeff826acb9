// Stand-in for the Belvevo SDK's rewarded-ad error (not served).
package net.belvevo.sdk.rewardedad;

public class BelvevoRewardedAdException extends Exception {
    private final int code;

    public BelvevoRewardedAdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
