/*
 * Manages push-notification registration with Firebase Cloud Messaging and reports each outcome
 * through the FcmRegistrationHandler passed in. registration is the entry point. It honours an
 * ignore setting from SnwNdkValue and creates the notification channel on API 26 and above. Only
 * when the stored app version differs from the current one does it check Google Play Services and
 * start registerTask. registerTask asks FirebaseMessaging for a token asynchronously and hands the
 * result to RegisterRunnable or DisableRunnable on a single-thread executor, so those callbacks
 * arrive off the calling thread. The handler receives a changed token, an empty string when
 * nothing needs sending, or disablePushNotification.
 */
package jp.renlarix.platform.android.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.renlarix.ndk.SnwNdkValue;
import jp.renlarix.ndk.common.SnwNdkLog;

/**
 * プッシュ通知登録クラス Firebaseに登録し、 アプリ側でレジストレーションIDを保持する。
 */
public class FcmRegister {
    private static final int ERROR_STATUS_CODE_UNKNOWN = 999;
    /**
     * Supplies the current Activity and receives onSuccess or disablePushNotification; it is
     * shared by every method and both inner runnables.
     */
    private FcmRegistrationHandler handler; // プッシュ通知登録ハンドラ

    /**
     * コンストラクタ
     */
    public FcmRegister(FcmRegistrationHandler handler) {
        SnwNdkLog.d("FcmRegister コンストラクタ");
        this.handler = handler;
    }

    /**
     * 保存済みのレジストレーションIDを取得する
     *
     * @param context
     * @return registrationId 見つからない場合は空文字
     */
    public static String getRegistrationId(Context context) {
        // Null and empty stored IDs are both normalised to "", so callers such as RegisterRunnable
        // can compare with equals without a null check.
        String registrationId = SnwNdkValue.getInstance().getRegistrationId();
        if ((registrationId == null || registrationId.equals(""))) {
            SnwNdkLog.d("レジストレーションIDが見つかりません");
            return "";
        }
        return registrationId;
    }

    /**
     * アプリバージョンの更新確認
     *
     * @param context
     * @return true:更新あり,false:更新無し
     */
    private boolean isAppUpdated(Context context) {
        SnwNdkValue value = SnwNdkValue.getInstance();

        // Any difference between the stored and current version makes registration fetch a token
        // again. Equal versions make it report onSuccess("") without contacting Firebase.
        if (value.getStoredAppVersion() != value.getCurrentAppVersion()) {
            // アプリバージョンが変更されている
            SnwNdkLog.d("アプリケーションバージョンが変更されています");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Google Play Services が利用可能か確認する
     *
     * @return 0:利用可能, 1:新しいGooglePlayServicesを要求, -1:非対応端末
     */
    private int isGooglePlayServicesAvailable() {

        final Activity activity = handler.getCurrentActivity();
        final GoogleApiAvailability googleAPI = GoogleApiAvailability
                .getInstance();
        final int resultCode = googleAPI.isGooglePlayServicesAvailable(activity);

        // A nonzero result means Play Services is missing, outdated or disabled; 0 is
        // ConnectionResult.SUCCESS.
        if (resultCode != 0) {
            // 新しいGooglePlayServicesが必要
            if (googleAPI.isUserResolvableError(resultCode)) {
                SnwNdkLog.d("New Google Play Service required.");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown only when the library can supply a resolution intent
                        // for this code.
                        if (googleAPI.getErrorResolutionPendingIntent(activity, resultCode, 0) != null) {
                            googleAPI
                                    .getErrorDialog(activity,
                                            resultCode,
                                            1,
                                            new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(
                                                        DialogInterface dialog) {
                                                }
                                            }).show();
                        }
                    }
                });
                return 1;
            } else {
                SnwNdkLog.d("This device is not supported.");
                // -1 marks errors the user cannot resolve on this device.
                return -1;
            }
        }

        return 0;
    }

    /**
     * プッシュ通知登録タスクの開始
     */
    public void registerTask() {
        handler.getCurrentActivity();

        //非同期でレジストレーションIDを取得
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A new single-thread executor is created per completion. Calling shutdown
                        // right after submit lets the queued task finish and then releases the
                        // thread.
                        ExecutorService taskExecutor = Executors
                                .newSingleThreadExecutor();
                        if (!task.isSuccessful()) {
                            // ID取得時のエラー
                            SnwNdkLog
                                    .d("fetching FCM registration token failed : "
                                            + task.getException());
                            // A failed token fetch disables push rather than reporting success.
                            taskExecutor.submit(new DisableRunnable());
                            taskExecutor.shutdown();
                            return;
                        }

                        // レジストレーションIDを取得
                        String newRegId = task.getResult();

                        // ログ出力
                        SnwNdkLog.d("送信対象のレジストレーションID: "
                                + newRegId);

                        taskExecutor.submit(new RegisterRunnable(newRegId));
                        taskExecutor.shutdown();

                    }

                });
    }

    /**
     * プッシュ通知登録
     */
    public void registration() {

        SnwNdkLog.d("PushNotification registration");

        // Defaults to false, so a missing setting resource (Resources.NotFoundException) lets
        // registration continue.
        boolean isPushIgnore = false;

        // 設定からプッシュ通知無効フラグを取得
        try {
            isPushIgnore = SnwNdkValue.getInstance().getIgnorePushSetting();
        } catch (Resources.NotFoundException e) {
            SnwNdkLog.d(
                    "setting 'snw_ignore_push_notification' is not found. continue push registration.");
        }

        // 設定でプッシュ通知無効フラグがyesの場合は終了する。
        if (isPushIgnore) {
            SnwNdkLog
                    .d("push ignore setting found. this app ignores push notification.");

            String registrationId = SnwNdkValue.getInstance()
                    .getRegistrationId();
            // When push is ignored but an ID was stored earlier, the handler is told to disable
            // push. With no stored ID there is nothing to undo, so it reports success with an
            // empty ID.
            if (registrationId != null && !registrationId.isEmpty()) {
                handler.disablePushNotification();
            } else {
                SnwNdkLog.d("skip push registration.");
                handler.onSuccess("");
            }
            return;
        }

        // NotificationChannelが未作成なら作成する
        // (注:NotificationChannelクラスはAPI26から実装されているため、そのバージョン以上でしか使用できません)
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            try{
                final String channelId = SnwNdkValue.getInstance().getNotificationChannelId();
                final String channelName = SnwNdkValue.getInstance().getNotificationChannelName();

                NotificationManager notificationManager = (NotificationManager)
                        this.handler.getCurrentActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE );
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                // The channel is created only when getNotificationChannel returns null, so an
                // existing channel is left as it is.
                if( notificationChannel == null ){
                    NotificationChannel notificationChanel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChanel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChanel);
                }
            }catch (Resources.NotFoundException e){
                SnwNdkLog.d(
                        "push notification setting not found. this app ignores push notification.");

                handler.onSuccess("");
                return;
            }
        }

        final Context applicationContext = handler.getCurrentActivity()
                .getApplicationContext();

        // アプリケーションバージョンが新しくなっているか確認
        if (isAppUpdated(applicationContext)) {
            // 【FCM対応】GooglePlayServicesの確認を行う
            int errorCode = 0;
            // Assigns and tests in one step: -1 goes to the else branch, and 0 and 1 go to the
            // switch.
            if ((errorCode = isGooglePlayServicesAvailable()) != -1) {
                switch (errorCode) {
                    // The token result arrives later through registerTask's listener, not before
                    // this method returns.
                    case 0:
                        // GooglePlayServices が利用可能。
                        SnwNdkLog.d("GooglePlayServices are available.");
                        //--------------
                        //FCMトークン登録
                        //--------------
                        registerTask();
                        break;
                    case 1:
                        // 対応版のGooglePlayServicesが必要
                        // このデバイスは意味論的にはサポートされている。
                        // つまり、サービスが利用できない場合は、
                        // 呼び出し側はエラーUIを使用してユーザーに問題を解決する機会を与えることで
                        // ダイアログに応答することができる
                        SnwNdkLog.d("GooglePlayServices are not available.");
                        this.handler.disablePushNotification();
                        break;
                }
            } else {
                // このデバイスはこのClientがサポートしていない
                // バージョンのGooglePlayServicesが必要。
                SnwNdkLog.e("This device is not supported.");
                this.handler.disablePushNotification();
            }
        } else {
            // The app version is unchanged, so no token is fetched and the handler gets an empty
            // ID.
            SnwNdkLog.d("registration_id not updated.");
            handler.onSuccess("");
        }
    }

    /**
     * 取得したレジストレーションIDが保存済みのものと異なればハンドラへ通知する
     */
    private class RegisterRunnable implements Runnable {
        /**
         * Token returned by FirebaseMessaging for this completion.
         */
        private String newRegId;

        public RegisterRunnable(String newRegId) {
            this.newRegId = newRegId;
        }

        @Override
        public void run() {
            // Uses getRegistrationId so a missing stored ID reads as "". For example, stored ""
            // and new "abc" give onSuccess("abc"), while equal IDs give onSuccess("") to signal
            // that nothing needs sending.
            String registrationId = getRegistrationId(handler.getCurrentActivity());
            // Sendの必要あり無し確認
            if (!registrationId.equals(newRegId)) { // アプリ側の保存データ
                SnwNdkLog
                        .d("registration_id changed.");
                handler.onSuccess(newRegId);
            } else {
                handler.onSuccess("");
            }
        }

    }

    /**
     * ID取得に失敗した場合はプッシュ通知を無効化する
     */
    private class DisableRunnable implements Runnable {
        @Override
        public void run() {
            handler.disablePushNotification();
        }
    }
}
