package jp.renlarix.platform.android.fcm;

import android.app.Activity;

/**
 * プッシュ通知登録ハンドラ: FcmRegisterの結果を受け取る。
 * disablePushNotification and onSuccess may be called on a worker thread.
 */
public interface FcmRegistrationHandler {
    Activity getCurrentActivity();

    void disablePushNotification();

    /**
     * @param registrationId 新しいレジストレーションID、更新無しは空文字
     */
    void onSuccess(String registrationId);
}
