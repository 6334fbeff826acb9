/*
 * Opens a WebView-based payment or authentication screen. The public SnwWebView entry points first
 * check network availability and report a failure through the native connector's error callback
 * with code -1. Otherwise they make sure execute runs on the UI thread. execute appends the map to
 * the URL as an encoded query string, then starts SnwNdkPaymentActivity with the URL and the
 * authenticate flag as Intent extras under the two key constants.
 */
package jp.renlarix.ndk.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import jp.renlarix.ndk.SnwNdkNativeConnector;
import jp.renlarix.ndk.common.SnwNdkLog;
import jp.renlarix.ndk.payment.SnwNdkPaymentActivity;

/**
 * Payment View Class.<br>
 * 課金・認証用ユーティリティ<br>
 */
public class SnwNdkView {

    /**
     * Intent extra key for the boolean that tells SnwNdkPaymentActivity whether the page is for
     * authentication (true) or payment (false).
     */
    public final static String INTENT_KEY_IS_AUTHENTICATE = "is_authenticate";

    /**
     * Intent extra key for the final URL, with any appended query string included.
     */
    public final static String INTENT_KEY_URL = "url";

    public static final String param_title = "DIALOG_TITLE";

    /**
     * SnwWebView 指定したURLに対してWebViewで課金処理を行う（isAuthenticate = false）。
     *
     * @param activity 呼び出し元のActivity
     * @param viewUrl  表示するURL
     * @param param    URLに付加するクエリパラメータ
     */
    public static void SnwWebView(final Activity activity, final String viewUrl, final Map<String, String> param) {
        // Payment entry point; it delegates with isAuthenticate fixed to false.
        SnwWebView(activity, viewUrl, param, false);
    }

    /**
     * 指定したURLに対して課金・認証処理を行う。 isAuthenticate パラメータ Payment機能が認証用なら「true」、課金用なら「false」
     *
     * @param activity    呼び出し元のActivity
     * @param viewUrl     表示するURL
     * @param param       URLに付加するクエリパラメータ
     * @param isAuthenticate 認証用ならtrue,課金用ならfalse
     */
    private static void execute(final Activity activity, String viewUrl, final Map<String, String> param, boolean isAuthenticate) {
        // パラメータをクエリ文字列としてURLに付加
        if (param != null && !param.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            if (viewUrl.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            Iterator<Entry<String, String>> it = param.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Only the value is percent-encoded via Uri.encode; keys are appended as given.
                // Every pair ends with '&', and the last one is trimmed after the loop.
                sb.append(String.format("%s=%s&", key, Uri.encode(value)));
            }
            // The map is non-empty here, so the builder always ends with exactly one trailing '&',
            // and shortening by one removes it.
            sb.setLength(sb.length() - 1); // 末尾の &を削除
            viewUrl = viewUrl + sb.toString();
        }

        Intent intent = new Intent(activity, SnwNdkPaymentActivity.class);
        intent.putExtra(INTENT_KEY_IS_AUTHENTICATE, isAuthenticate);
        intent.putExtra(INTENT_KEY_URL, viewUrl);
        activity.startActivity(intent);
    }

    /**
     * SnwWebView 指定したURLに対してWebViewで課金・認証処理を行う。
     *
     * @param activity       呼び出し元のActivity
     * @param viewUrl        表示するURL
     * @param param          URLに付加するクエリパラメータ
     * @param isAuthenticate 認証用ならtrue,課金用ならfalse
     */
    public static void SnwWebView(final Activity activity, final String viewUrl, final Map<String, String> param, boolean isAuthenticate) {
        // ネットワーク接続判定
        if (!SnwNdkNativeConnector.getInstance().isNetworkAvailable(activity)) {
            // Returns before any Intent is built, so the caller learns of the failure only through
            // this callback.
            SnwNdkNativeConnector.getInstance().callWebViewErrorCallback(-1, "Network is unavailable.");
            return;
        }

        // Compares against the activity's main-looper thread. On it, execute runs synchronously;
        // otherwise execute is posted, and this method returns before the activity has started.
        if (Thread.currentThread().equals(activity.getMainLooper().getThread())) {
            SnwNdkLog.d("current thread is ui thread");
            execute(activity, viewUrl, param, isAuthenticate);
        } else {
            SnwNdkLog.d("current thread is not ui thread");
            SnwNdkLog.d("run on ui thread");

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    execute(activity, viewUrl, param, isAuthenticate);
                }
            });
        }
    }
}
