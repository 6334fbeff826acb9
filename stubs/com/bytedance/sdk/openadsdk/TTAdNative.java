// Stand-in for Pangle's ad loader (not served): an app-open slot loads a plain ad unless its code id
// starts with "nofill". Callbacks come on the main thread.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    public interface AppOpenAdListener {
        void onError(int code, String message);

        void onAppOpenAdLoaded(TTAppOpenAd ad);
    }

    public static final int NO_AD = 20001;

    public void loadAppOpenAd(final AdSlot slot, final AppOpenAdListener listener, int timeoutMillis) {
        TTAdSdk.MAIN.post(() -> {
            String codeId = slot.getCodeId();
            if (codeId != null && !codeId.startsWith("nofill")) {
                listener.onAppOpenAdLoaded(new TTAppOpenAd());
            } else {
                listener.onError(NO_AD, "no fill");
            }
        });
    }
}
