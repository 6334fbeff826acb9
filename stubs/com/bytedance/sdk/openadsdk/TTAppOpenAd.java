// Stand-in for a Pangle app-open ad (not served): showAppOpenAd shows it and counts down to its
// end. Callbacks come on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTAppOpenAd {
    public interface AppOpenAdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdSkip();

        void onAdCountdownToZero();
    }

    private AppOpenAdInteractionListener listener;

    public void setOpenAdInteractionListener(AppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAppOpenAd(Activity activity) {
        final AppOpenAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdSdk.MAIN.post(l::onAdShow);
        TTAdSdk.MAIN.post(l::onAdCountdownToZero);
    }
}
