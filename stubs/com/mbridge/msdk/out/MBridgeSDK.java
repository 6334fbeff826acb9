// Stand-in for the Mintegral SDK (not served): keeps the app's config and consent; init succeeds
// on the main thread.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private Map<String, String> config;
    private int consent = -1;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_key", appKey);
        return map;
    }

    public void setConsentStatus(Context context, int status) {
        consent = status;
    }

    public void init(Map<String, String> config, Context context, SDKInitStatusListener listener) {
        this.config = config;
        MAIN.post(listener::onInitSuccess);
    }
}
