// Stand-in for the AMoAd SDK's native failure listener (not served).
package com.amoad;

import android.view.View;

public interface AMoAdNativeFailureListener {
    void onFailure(String sid, String tag, View templateView);
}
