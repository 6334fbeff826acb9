package net.pelvitec.sevenfw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * Boot-time checks for the activity.
 */
public class BootActivity {

    /**
     * True once after the system WebView package has changed since the last check, so that the
     * activity drops web views built on the old one instead of resuming them.
     */
    public static boolean shouldResetWebView(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
        String current = webViewPackage == null ? "" : webViewPackage.packageName + ":" + webViewPackage.versionName;
        SharedPreferences prefs = context.getSharedPreferences("savedata", Context.MODE_PRIVATE);
        String last = prefs.getString("webViewPackage", null);
        prefs.edit().putString("webViewPackage", current).apply();
        return last != null && !last.equals(current);
    }
}
