// Stand-in for the Tapjoy SDK's connect listener (not served).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
