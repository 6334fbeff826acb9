// Stand-in for the Mintegral SDK's entry point (not served).
package com.mbridge.msdk.out;

public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
