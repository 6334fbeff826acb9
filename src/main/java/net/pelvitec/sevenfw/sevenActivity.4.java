package net.pelvitec.sevenfw;
import android.view.SurfaceHolder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Activity that listens for surface lifecycle events, web view events and dialog button presses.
 * It also owns the single permission or error dialog shown through showPermissionDialog.
 */
public class sevenActivity extends FragmentActivity implements SurfaceHolder.Callback, CustomRootWebView.Listener,
        SnwDialogFragment.DialogListener {
    private static boolean flag;
    /**
     * Code of the last dialog configured by showPermissionDialog. It is static, so it is shared by
     * every instance of this activity and outlives recreation within the same process.
     */
    public static int dialogId;

    // Shows the permission / error dialog for the given request code, unless one is already showing.
    public void showPermissionDialog(int reqCode) {
        // Only one dialog with this tag is allowed at a time, and the same tag is used in show()
        // below. A second request while one is visible is dropped, not queued, and dialogId keeps
        // the code of the dialog already on screen. The fragment manager also restores a tagged
        // dialog after the activity is recreated, so this check catches that case too.
        Fragment f = getSupportFragmentManager().findFragmentByTag("APP_DIALOG");
        if (f != null) {
            return;
        }

        // The dialog is created before the switch, so an unmatched code still builds one with no
        // message or labels set.
        SnwDialogFragment dialog = SnwDialogFragment.newInstance();
        // Codes are grouped by hundreds per resource: 1xx contacts, 2xx location, 4xx storage and
        // notifications, 5xx Bluetooth, 6xx background location, and 999 a general error. In each
        // group, x00 sets an "OK" positive label, x01 sets both a positive and a negative label,
        // and x02 sets a single positive label. A new code must not reuse a number already taken
        // here.
        switch (reqCode) {
            case 999:
                dialogId = reqCode;
                dialog.setMessage("\u4e88\u671f\u305b\u306c\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // contacts
            case 100:
                dialogId = reqCode;
                dialog.setMessage("\u9023\u7d61\u5148\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 101:
                dialogId = reqCode;
                dialog.setMessage("\u9023\u7d61\u5148\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u9023\u7d61\u5148\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 102:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u3092\u53d7\u3051\u53d6\u308b\u305f\u3081\u306b\u306f\u9023\u7d61\u5148\u3078\u306e\u30a2\u30af\u30bb\u30b9\u3092\u8a31\u53ef\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // location
            case 200:
                dialogId = reqCode;
                dialog.setMessage("\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 201:
                dialogId = reqCode;
                dialog.setMessage("\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u4f4d\u7f6e\u60c5\u5831\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 202:
                dialogId = reqCode;
                dialog.setMessage("\u4f4d\u7f6e\u60c5\u5831\n\u5e97\u8217\u9023\u643a\u306b\u5229\u7528\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // phone
            case 300:
                dialogId = reqCode;
                dialog.setMessage("\u96fb\u8a71\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 301:
                dialogId = reqCode;
                dialog.setMessage("\u96fb\u8a71\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u96fb\u8a71\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 302:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30e6\u30fc\u30b6\u30fc\u60c5\u5831\u8b58\u5225\u306e\u305f\u3081\u306b\u96fb\u8a71\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // storage
            case 400:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 401:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 402:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3080\u305f\u3081\u306b\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            // Codes 403 to 411 repeat the messages and labels of 400 to 402 in three more sets of
            // three. The numbers stay distinct so dialogId tells the requests apart even though
            // the text is the same.
            case 403:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 404:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 405:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3080\u305f\u3081\u306b\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 406:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 407:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 408:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3080\u305f\u3081\u306b\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 409:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 410:
                dialogId = reqCode;
                dialog.setMessage("\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u30b9\u30c8\u30ec\u30fc\u30b8\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 411:
                dialogId = reqCode;
                dialog.setMessage("\u3053\u306e\u30a2\u30d7\u30ea\u3067\u306f\u30c7\u30fc\u30bf\u3092\u8aad\u307f\u8fbc\u3080\u305f\u3081\u306b\u30b9\u30c8\u30ec\u30fc\u30b8\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\u304c\u5fc5\u8981\u3067\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // notifications
            case 412:
                dialogId = reqCode;
                dialog.setMessage("\u30a2\u30d7\u30ea\u3078\u306e\u901a\u77e5\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 413:
                dialogId = reqCode;
                dialog.setMessage("\u30a2\u30d7\u30ea\u3078\u306e\u901a\u77e5\u304c\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u901a\u77e5\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 414:
                dialogId = reqCode;
                dialog.setMessage("\u30a2\u30d7\u30ea\u3078\u306e\u901a\u77e5\u8a31\u53ef\n\u69d8\u3005\u60c5\u5831\u3092\u901a\u77e5\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // bluetooth
            case 500:
                dialogId = reqCode;
                dialog.setMessage("Bluetooth\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 501:
                dialogId = reqCode;
                dialog.setMessage("Bluetooth\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u4f4d\u7f6e\u60c5\u5831\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 502:
                dialogId = reqCode;
                dialog.setMessage("Bluetooth\u3078\u306e\u30a2\u30af\u30bb\u30b9\u8a31\u53ef\n\u5e97\u8217\u9023\u643a\u306b\u5229\u7528\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;

            // background location
            case 600:
                dialogId = reqCode;
                dialog.setMessage("\u30d0\u30c3\u30af\u30b0\u30e9\u30a6\u30f3\u30c9\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("OK");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            case 601:
                dialogId = reqCode;
                dialog.setMessage("\u30d0\u30c3\u30af\u30b0\u30e9\u30a6\u30f3\u30c9\u4f4d\u7f6e\u60c5\u5831\u3078\u306e\u30a2\u30af\u30bb\u30b9\u304c\u8a31\u53ef\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002\u30a2\u30d7\u30ea\u60c5\u5831\u306e\u300c\u8a31\u53ef\u300d\u304b\u3089\u300c\u4f4d\u7f6e\u60c5\u5831\u300d\u3092\u6709\u52b9\u306b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
                dialog.setPositiveText("\u8a2d\u5b9a\u3092\u958b\u304f");
                dialog.setNegativeText("\u30ad\u30e3\u30f3\u30bb\u30eb");
                dialog.setCancelable(true);
                break;
            case 602:
                dialogId = reqCode;
                dialog.setMessage("\u30d0\u30c3\u30af\u30b0\u30e9\u30a6\u30f3\u30c9\u4f4d\u7f6e\u60c5\u5831\n\u5e97\u8217\u9023\u643a\u306b\u5229\u7528\u3057\u307e\u3059\u3002");
                dialog.setPositiveText("\u6b21\u3078");
                dialog.setNegativeText("");
                dialog.setCancelable(true);
                break;
            // An unmatched code leaves dialogId unchanged from the previous call.
            default:
                break;
        }

        if (dialogId >= 0) {
            // Every dialog takes its title from the activity title, so only the message and button
            // labels differ per code.
            dialog.setTitle(getTitle().toString());
            // The tag must match the lookup at the top of showPermissionDialog, or the
            // one-at-a-time check stops working.
            dialog.show(getSupportFragmentManager(), "APP_DIALOG");
        }
    }

    /**
     * Interface callback that goes straight to native initialization. The Java side does nothing
     * else here.
     */
    @Override
    public void showMyPlayData() {
        nativeInitMyPlayData();
    }
}
