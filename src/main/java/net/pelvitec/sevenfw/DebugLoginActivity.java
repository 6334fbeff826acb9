package net.pelvitec.sevenfw;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Debug login helpers.
 */
public class DebugLoginActivity {

    /** The app's versionName from its manifest, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
