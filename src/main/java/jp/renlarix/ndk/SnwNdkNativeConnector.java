/*
 * Java half of a JNI bridge: most methods are implemented in native code, and this class adds
 * Java-side helpers around them. A static flag records when native setup has finished.
 * continueSdkSequence takes a deep-link URI whose host is "execute" and whose path is "/register"
 * or "/authlink", checks it, gets a fresh access token from native code, and then opens a web view
 * page on the UI thread or reports the result through callAuthlinkCallback. The pending URI and
 * payment options live in the SnwNdkValue singleton, which must be initialized before most of
 * these paths run. isNetworkAvailable picks a connectivity check based on the API level.
 */
package jp.renlarix.ndk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import jp.renlarix.ndk.common.SnwNdkLog;
import jp.renlarix.ndk.webview.SnwNdkViewActivity;

public final class SnwNdkNativeConnector {

    /**
     * Lazily created singleton; the first getInstance call builds it.
     */
    private static SnwNdkNativeConnector instance = null;
    /**
     * Set only by notifyInitializationFinished; continueSdkSequence returns false until it is
     * true.
     */
    private static boolean isInitialized = false;

    private SnwNdkNativeConnector() { }
    public static SnwNdkNativeConnector getInstance() {
        if(instance == null) {
            instance = new SnwNdkNativeConnector();
        }
        return instance;
    }
    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Query parameter names read from the deep-link URI; PARAM_KEY_CODE and PARAM_KEY_KEY are also
     * used as keys in the params map handed to the web view.
     */
    private static final String PARAM_KEY_CODE      = "code";
    private static final String PARAM_KEY_CANCEL    = "cancel";
    private static final String PARAM_KEY_TYPE      = "type";
    private static final String PARAM_KEY_KEY       = "key";

    /**
     * JNI binds these methods by name and signature, so renaming one or changing its parameters
     * breaks the link to the native implementation (UnsatisfiedLinkError on call).
     */
    public native String getApplicationId();
    public native String getAccessToken(Context context, boolean useLicenseKey);
    public native String getDeviceIdentifier(Context context, boolean sha1Hashed);
    public native String getDeviceInformation();
    public native void setAuthCode(Context context, String authCode, boolean isTmp);
    public native void cancelAuthCode();
    public native void continueRegisterSequence(Activity activity);
    public native boolean isTrustedDomain(String url);
    public native String getFirstCommonSetting(String key);
    public native boolean callEnablePushNotification(Context context, String registrationId);
    public native void callPushNotificationCallback(Bundle data);
    public native void callRemoveAuthInfo();
    public native void callLogoutCallback(Context context, boolean done);
    public native void callResignCallback();
    public native void callLoginCallback(Context context, boolean register);
    public native void callAuthlinkCallback(Context context, boolean succeeded, String scenario, int order);
    public native void callStoreInviteCode();
    public native void callInviteCallback(Context context, boolean succeeded, String inviteId, String type, String thanksId);
    public native void callBackupCallback(Context context, boolean succeeded);
    public native void callWebViewCloseCallback();
    public native void callWebViewErrorCallback(int errorCode, String errorMessage);
    public native String callGetAppEnvironment();


    /**
     * Loads the AsyncTask class by name and ignores the case where it is missing.
     */
    private static void loadAsyncTaskClass() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Runs the class load on the main thread, directly if already there or else posted to it; the
     * flag is set at once, so it can be true before the posted load has run.
     */
    public static void notifyInitializationFinished() {

        if(Looper.getMainLooper().equals(Looper.myLooper())) {
            loadAsyncTaskClass();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadAsyncTaskClass();
                }
            });
        }

        isInitialized = true;
    }

    /**
     * Used below API 23: reports true only if an active NetworkInfo exists and says it is
     * connected.
     */
    private boolean isNetworkAvailableOld(ConnectivityManager manager) {
        // APIレベル23未満
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    /**
     * Dereferences SnwNdkValue.getInstance() directly, so SnwNdkValue.init must have run first;
     * the two-argument overload initializes it itself.
     */
    public boolean continueSdkSequence(Activity activity) {
        return continueSdkSequence(activity, SnwNdkValue.getInstance().getTmpOpenUri());
    }

    public boolean continueSdkSequence(Activity activity, Uri openUri) {
        if(openUri == null) {
            SnwNdkLog.d("no tmpOpenUri was found");
            return false;
        }

        SnwNdkValue value = SnwNdkValue.getInstance();
        if(value == null) {
            value = SnwNdkValue.init(activity);
        }

        // 実行するシーケンス
        final String action = openUri.getHost();

        // シーケンスを続行するパラメータ
        String url = null;
        final Map<String, String> params = new HashMap<>();

        final String path = openUri.getPath();
        if(action == null || path == null) {
            return false;
        }

        if(!action.equals("execute")) {
            return false;
        }

        // 新たに開くURIを格納しておく
        value.setTmpOpenUri(openUri);
        // The URI is stored before the initialization and token checks, so an early false return
        // keeps it for a later call; open web view screens are closed first.
        SnwNdkViewActivity.closeAll();

        if(!isInitialized) {
            SnwNdkLog.d("connector is not initialized.");
            return false;
        }

        // 再ログインする
        final String accessToken = getAccessToken(activity, false);
        // A null token from native code ends the sequence with the URI still stored.
        if(accessToken == null) {
            return false;
        }

        // Register needs a "key" query parameter; the page to open comes from the "register_url"
        // common setting.
        if(path.equals("/register")) { // 追加登録処理
            SnwNdkLog.d("register sequence.");

            // 表示するURLを取得
            url = getFirstCommonSetting("register_url");

            // 認証キーを取得
            String key = openUri.getQueryParameter(PARAM_KEY_KEY);
            if(key == null) {
                SnwNdkLog.e("key does not exist.");
                return false;
            }

            // 引数に認証キーを加える
            params.put(PARAM_KEY_KEY, key);
        }
        else if(path.equals("/authlink")) { // 認証処理
            SnwNdkLog.d("authlink sequence.");

            // キャンセルの際
            String cancel = openUri.getQueryParameter(PARAM_KEY_CANCEL);
            // A cancel parameter with any value, including an empty one, reports failure to the
            // callback and drops the stored URI.
            if(cancel != null) {
                SnwNdkLog.d("authlink canceled.");
                callAuthlinkCallback(activity, false, null, 0);
                // 一時的に開くURIを削除
                value.setTmpOpenUri(null);
                return false;
            }

            // 認証種別を取得
            final String type = openUri.getQueryParameter(PARAM_KEY_TYPE);
            if(type == null) {
                SnwNdkLog.e("type does not exist.");
                return false;
            }
            SnwNdkLog.d("authlink type : " + type);

            // 認証用コードを取得
            final String code = openUri.getQueryParameter(PARAM_KEY_CODE);
            if(code == null) {
                SnwNdkLog.e("code does not exist.");
                return false;
            }

            // "link" opens the confirmation page with the code and sets the view's isAuthlink
            // flag; any type other than "link" or "auth" leaves url null, so the URI is cleared
            // and false returned.
            if(type.equals("link")) { // メンバ紐付け処理
                // 画面遷移先のURLを取得
                url = getFirstCommonSetting("authlink_confirm_url");
                // 認証用コードを渡す
                params.put(PARAM_KEY_CODE, code);
                SnwNdkViewActivity.isAuthlink = true;
            }
            else if(type.equals("auth")) {
                callAuthlinkCallback(activity, true, code, -1);
                return true;
            }
        }
        else {
            return false;
        }

        // 一時的に開くURIを破棄
        value.setTmpOpenUri(null);

        // ロード処理はメインスレッドで実行
        final String url_final = url;
        // url is also null when getFirstCommonSetting returns null for the setting.
        if(url_final != null) {
            // The load has to run on the UI thread; it captures the final params map built above.
            activity.runOnUiThread(new Runnable() {
                public void run() { SnwNdkViewActivity.load(activity, url_final, params); }
            });
            return true;
        }
        return false;
    }

    public boolean isNetworkAvailable(Context context) {

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manager == null) {
            return false;
        }

        // From API 23 the active network counts only if it reports Wi-Fi, cellular, Ethernet or
        // Bluetooth transport; a network with only other transports yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Network network = manager.getActiveNetwork();
            if(network == null) {
                return false;
            }

            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if(capabilities == null) {
                return false;
            }

            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        }

        return isNetworkAvailableOld(manager);
    }

    /**
     * The two-argument form always passes isTmp as true.
     */
    public void setAuthCode(Context context, String authCode) {
        setAuthCode(context, authCode, true);
    }

    /**
     * Payment options are stored in SnwNdkValue's preferences, so SnwNdkValue.init must have run
     * first.
     */
    public void setPaymentOptions(String key, String paymentOptions) {
        SnwNdkValue.getInstance().storePaymentOptions(key, paymentOptions);
    }

    public String getPaymentOptions(String key) {
        return SnwNdkValue.getInstance().getPaymentOptions(key);
    }

}
