// Stand-in for the Pangle SDK (not served): init succeeds on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean initSuccess;
    private static final TTAdManager MANAGER = new TTAdManager();

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * This stub ignores context and config and always posts success, never fail, so isInitSuccess
     * turns true one main-loop turn later; the real SDK can report fail.
     */
    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        MAIN.post(() -> {
            initSuccess = true;
            callback.success();
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
