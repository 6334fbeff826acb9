// Stand-in for the AMoAd SDK's native ad listener (not served).
package com.amoad;

import android.view.View;

public interface AMoAdNativeListener {
    enum Result {
        Success,
        Failure
    }

    void onReceived(String sid, String tag, View templateView, Result result);

    void onIconReceived(String sid, String tag, View templateView, Result result);

    void onImageReceived(String sid, String tag, View templateView, Result result);

    void onClicked(String sid, String tag, View templateView);
}
