/*
 * Stand-in for Play services' availability check (com.google.android.gms.common.GoogleApiAvailability), with
 * the members the code calls: getInstance, isGooglePlayServicesAvailable, isUserResolvableError,
 * getErrorResolutionPendingIntent and getErrorDialog. Like the library it looks at the Google Play services
 * package on the device: missing is 1 (SERVICE_MISSING), disabled is 3 (SERVICE_DISABLED), there and enabled is
 * 0 (SUCCESS). The user mends 1 in the store and 3 in the package's settings.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability {

    private static final String PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Checks only that the package exists and is enabled; the library also checks its version and
     * can return 2 (SERVICE_VERSION_UPDATE_REQUIRED), which this stub never returns.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(PACKAGE, 0).enabled ? 0 : 3;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return resolution(errorCode) != null;
    }

    public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode) {
        Intent intent = resolution(errorCode);
        return intent == null ? null : PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode, DialogInterface.OnCancelListener listener) {
        final Intent intent = resolution(errorCode);
        if (intent == null) {
            return null;
        }
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(errorCode == 3 ? "Enable Google Play services to get notifications." : "Get Google Play services to get notifications.")
                .setPositiveButton(errorCode == 3 ? "Enable" : "Get", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .create();
        dialog.setOnCancelListener(listener);
        return dialog;
    }

    /**
     * Only codes 1 and 3 get a resolution here, so code 2, which the library treats as user
     * resolvable, gets false, null and no dialog.
     */
    private static Intent resolution(int errorCode) {
        if (errorCode == 1) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        }
        if (errorCode == 3) {
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PACKAGE));
        }
        return null;
    }
}
