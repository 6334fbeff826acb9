/*
 * Process-wide holder for SDK configuration and session state. It reads string and bool resources
 * by name from the host app's package and keeps credentials (ident code, secret key, auth code)
 * and a pending deep-link URI in memory. It persists the registration id, app version, transaction
 * id and payment options in the private SharedPreferences file "private_config". init must run
 * once before getInstance returns anything but null. prepareBackup stages an ident code and secret
 * key that executeBackup later copies into the live fields.
 */
package jp.renlarix.ndk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import jp.renlarix.ndk.common.SnwNdkLog;

public class SnwNdkValue {

    /**
     * Null until init is called; getInstance never creates it.
     */
    private static SnwNdkValue instance;
    public static SnwNdkValue getInstance() { return instance; }

    private static final String PREF_KEY_COMMON = "private_config";
    /**
     * One preferences file holds every persisted value; payment options use caller-given keys in
     * this same file, so a key equal to "transactionId" or one of the PROPERTY_ names would
     * overwrite that entry.
     */
    private SharedPreferences sharedPref;

    private String identCode;
    private String secretKey;
    private String authCode;
    private String backupIdentCode;
    private String backupSecretKey;

    // 起動されたアプリが再度起動される場合にURIを一時的に格納
    private Uri tmpOpenUri = null;

    public static final String PROPERTY_REG_ID = "snw_registration_id";
    private static final String PROPERTY_APP_VERSION = "snw_app_version";

    /**
     * context is the object passed to init and may be an Activity; it is used by getUserAgent.
     * application is its application context and is used for resource lookups.
     */
    private Context context;
    private Context application;

    private static final String RES_NAME_APP_NAME = "app_name";
    private static final String RES_NAME_APP_ID = "snw_app_id";
    public static final String RES_NAME_APP_SCHEME = "snw_app_scheme";
    private static final String RES_NAME_MAIN_ACTIVITY = "snw_main_activity";
    private static final String RES_NAME_TARGET_HOST = "snw_target_host";
    private static final String RES_NAME_LICENSE_KEY = "snw_license_key";

    private static final String RES_NAME_PUSH_ID = "snw_push_notification_id";
    private static final String RES_NAME_PUSH_NAME = "snw_push_notification_name";
    private static final String RES_NAME_IGNORE_PUSH = "snw_ignore_push_notification";

    private static final String RES_NAME_APP_URL_GET_IDENT_CODE = "snw_app_url_get_ident_code";
    private static final String RES_NAME_APP_URL_UPDATE_IDENT_CODE = "snw_app_url_update_ident_code";
    private static final String RES_NAME_PAY_TRAN_URL = "snw_app_url_pay_tran";

    /**
     * Both fields come from the context given to the first init call; the preferences are opened
     * through the application context.
     */
    @SuppressLint("InlinedApi")
    private SnwNdkValue(Context context) {
        this.context = context;
        application = context.getApplicationContext();
        sharedPref = context.getApplicationContext().getSharedPreferences( PREF_KEY_COMMON, Context.MODE_PRIVATE);
    }

    /**
     * Looks up the resource id at runtime from its name, so each RES_NAME_ string must exist as a
     * string resource in the host app's package.
     */
    private String getResourceString(String key) {
        @SuppressLint("DiscouragedApi")
        int res_id = application.getResources().getIdentifier(key, "string", application.getPackageName());
        return application.getString(res_id);
    }

    // アプリ名
    public String getAppName() {
        return getResourceString(RES_NAME_APP_NAME);
    }

    public String getLicenseKey() {
        return getResourceString(RES_NAME_LICENSE_KEY);
    }

    // 識別子
    public String getAppId() {
        return getResourceString(RES_NAME_APP_ID);
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    // スキーム名
    public String getApplicationScheme() {
        return getResourceString(RES_NAME_APP_SCHEME);
    }

    // URL
    public String getGetIdentCodeUrl() {
        return getResourceString(RES_NAME_APP_URL_GET_IDENT_CODE);
    }
    public String getUpdateIdentCodeUrl() {
        return getResourceString(RES_NAME_APP_URL_UPDATE_IDENT_CODE);
    }
    public String getPaytranUrl() {
        return getResourceString(RES_NAME_PAY_TRAN_URL);
    }

    // その他
    public String getMainActivityName() {
        return getResourceString(RES_NAME_MAIN_ACTIVITY);
    }

    /**
     * Only the first call's context is used; later calls ignore their argument and return the
     * existing instance.
     */
    public static SnwNdkValue init(Context context) {
        if(instance == null) {
            instance = new SnwNdkValue(context);
        }
        return instance;
    }

    public void setIdentCode(String identCode) { this.identCode = identCode; }
    public String getIdentCode() { return identCode; }

    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }
    public String getSecretKey() { return secretKey; }

    public void setAuthCode(String authCode) {
        SnwNdkLog.d("authCode is stored");
        this.authCode = authCode;
    }
    public String getAuthCode() {
        SnwNdkLog.d("get authCode");
        return this.authCode;
    }

    /**
     * Returns a code only when the pending URI has path "/authlink" and type "auth", which is the
     * case continueSdkSequence leaves stored; otherwise "". It returns null if that URI has no
     * code parameter.
     */
    public String getAuthlinkCode() {
        if(tmpOpenUri == null) {
            return "";
        }

        final String path = tmpOpenUri.getPath();
        if(path != null && path.equals("/authlink")) {
            final String type = tmpOpenUri.getQueryParameter("type");
            if(type != null && type.equals("auth")) {
                return tmpOpenUri.getQueryParameter("code");
            }
        }

        return "";
    }

    public void setTmpOpenUri(Uri openUri) { this.tmpOpenUri = openUri; }
    public Uri getTmpOpenUri() { return tmpOpenUri; }

    /**
     * executeBackup copies whatever was staged here, so calling it before prepareBackup sets both
     * credentials to null.
     */
    public void prepareBackup(String identCode, String secretKey) {
        this.backupIdentCode = identCode;
        this.backupSecretKey = secretKey;
    }
    public void executeBackup() {
        setIdentCode(backupIdentCode);
        setSecretKey(backupSecretKey);
    }

    public void storeRegistrationId(String registrationId) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        // commit writes to disk synchronously, blocking the calling thread until the write
        // finishes.
        editor.commit();
        SnwNdkLog.d("registrationId is stored:" + registrationId);
    }

    public void storeAppVersion(int versionCode) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PROPERTY_APP_VERSION, versionCode);
        editor.commit();
        SnwNdkLog.d("appVersion is stored: " + versionCode);
    }
    public void storeAppVersion() {
        storeAppVersion(getCurrentAppVersion());
    }
    /**
     * Returns 0 when no version was ever stored; removeAuthInfo stores -1, so the two states stay
     * distinguishable.
     */
    public int getStoredAppVersion() {
        final int defaultVersion = 0;
        return sharedPref.getInt(PROPERTY_APP_VERSION, defaultVersion);
    }

    public void storeTransactionId(String transactionId) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("transactionId", transactionId);
        editor.commit();
        SnwNdkLog.d("transactionId is stored: " + transactionId);
    }

    public String getRegistrationId() {
        SnwNdkLog.d("get registrationId");
        return sharedPref.getString(PROPERTY_REG_ID, null);
    }

    public String getTransactionId() {
        return sharedPref.getString("transactionId", null);
    }

    /**
     * Written under the caller's raw key, with no prefix.
     */
    public void storePaymentOptions(String key, String paymentOptions) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, paymentOptions);
        editor.commit();
        SnwNdkLog.d(String.format("payment options stored :\n%s => %s", key, paymentOptions));
    }

    public void removePaymentOptions(String key) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.commit();
        SnwNdkLog.d("payment options removed : " + key);
    }

    /**
     * Returns "" rather than null when the key is absent, unlike getRegistrationId and
     * getTransactionId.
     */
    public String getPaymentOptions(String key) {
        return sharedPref.getString(key, "");
    }

    /**
     * Fixed value; the no-argument storeAppVersion persists it.
     */
    public int getCurrentAppVersion() { return 14; }

    public String getNotificationChannelId() {
        return getResourceString(RES_NAME_PUSH_ID);
    }

    public String getNotificationChannelName() {
        return getResourceString(RES_NAME_PUSH_NAME);
    }

    /**
     * Looks up a bool resource by name in the host app's package.
     */
    public boolean getIgnorePushSetting() {
        final Resources resources = application.getResources();
        @SuppressLint("DiscouragedApi")
        int id = resources.getIdentifier(RES_NAME_IGNORE_PUSH, "bool",  application.getPackageName());

        return resources.getBoolean(id);
    }

    /**
     * Parses the string resource as an int; any exception from the lookup or the parse leaves -1,
     * e.g. "2" gives 2 and "abc" gives -1.
     */
    public int getTargetHost() {
        int targetHost = -1;
        try {
            targetHost = Integer.valueOf(getResourceString(RES_NAME_TARGET_HOST));
        } catch (Exception e) {
            SnwNdkLog.d("getTargetHost():" + e.getMessage());
        }
        return targetHost;
    }

    public void removeTmpOpenUri() {
        tmpOpenUri = null;
    }

    /**
     * Clears the in-memory credentials and marks the stored version as -1; the pending URI,
     * registration id and payment options are kept.
     */
    public void removeAuthInfo() {
        setIdentCode(null);
        setSecretKey(null);
        setAuthCode(null);
        storeAppVersion(-1);
    }

    /**
     * A missing package info is rethrown unchecked. The scale is formatted with the default
     * locale, so output such as "pkg/1.0 (Model; Android 13; Scale/2.00)" can show "2,00" in
     * locales that use a comma as the decimal separator.
     */
    public String getUserAgent() {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        final String packageName = context.getPackageName();
        final String appVersion = info.versionName;
        final String deviceName = Build.MODEL;
        final String osVersion = Build.VERSION.RELEASE;
        final float scale = context.getResources().getDisplayMetrics().density;

        // "<package_name>/<app_version> (<device_name>; Android <os_version>; Scale/<scale>)"
        return String.format(Locale.getDefault(), "%s/%s (%s; Android %s; Scale/%.2f)", packageName, appVersion, deviceName, osVersion, scale);
    }

}
