/*
 * Receives FCM data messages and turns each into a status-bar notification. onMessageReceived
 * reads the "message" entry and the optional custom link from the data map and passes them to
 * sendNotification. sendNotification builds an Intent for the launcher activity found by
 * getMainActivityName, wraps it in an immutable PendingIntent, and picks icons from drawable
 * resources or the app icon. It then posts the notification on the channel named by SnwNdkValue.
 * The custom link reaches the launched activity as an Intent extra under the same key it arrived
 * with.
 */
package jp.renlarix.platform.android.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import jp.renlarix.ndk.SnwNdkValue;
import jp.renlarix.ndk.common.SnwNdkLog;

/**
 * FCMリスナー
 * <p>
 * 受信したメッセージをステータスバーに通知する。
 */
public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Constの宣言
     */
    private static final String TAG = "MyFcmListenerService";

    /**
     * コールバック.
     *
     * @param message FCMメッセージ
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // FcmMessageデータの取得。
        String from = message.getFrom(); // 送信者
        // Only the data payload is read; a missing "message" key leaves push_message null, and
        // that becomes the notification text.
        Map<String, String> data = message.getData();
        String push_message = data.get("message"); // push messageが設定される

        // Logデータの取得
        SnwNdkLog.d(TAG, "From: " + from);
        SnwNdkLog.d(TAG, "Message: " + push_message);

        // カスタムリンクを取得。
        String custom_link_url = null;
        // The link is forwarded only when the key is present; otherwise it stays null and no extra
        // is added.
        if (data.containsKey(CUSTOM_LINK_URL_KEY)) {
            custom_link_url = data.get(CUSTOM_LINK_URL_KEY);
            SnwNdkLog.d(TAG, "Custom Link Url: " + custom_link_url);
        }

        // Topic messages take the same path as direct ones.
        if (from.startsWith("/topics/")) {
            // トピック配信の場合も特別な処理はしない
        }

        // ステータスバーに通知を送る
        sendNotification(push_message, custom_link_url);
    }

    /**
     * Create and show a simple notification
     * containing the received FCM message.
     *
     * @param message    FCMメッセージ
     * @param customLink カスタムリンクURL
     */
    private void sendNotification(String message, String customLink) {
        Context appContext = getApplicationContext();

        Intent intent = new Intent();
        String actName = getMainActivityName();
        intent.setClassName(appContext, actName);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the launcher activity
        // forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (null != customLink) {
            intent.putExtra(CUSTOM_LINK_URL_KEY, customLink);
        }

        // PendingIntentのフラグ
        //  PendingIntent.FLAG_IMMUTABLE 作成後に内容が変更されないようにする。
        //  PendingIntent.FLAG_UPDATE_CURRENT すでにアクティブになっている同じフラグのPendingIntentが存在する場合intentの要素の内容を一旦削除してから新しい値を追加する。
        int pending_flg = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        //【(仮)】通知IDはランダムで生成(暫定対応)
        int notificationId = (int) (Math.random() * 10000) + 1;

        // The notification ID is the request code, so each notification shown keeps its own
        // PendingIntent and custom link.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notificationId, intent, pending_flg);

        // メタデータから icon のリソースIDを取得する。(小画像、通知バーに出る)
        int icon = 0;
        // The application's own icon is the fallback for both push icons. If the package info
        // cannot be read, the method returns and no notification is shown.
        PackageManager packageManager = appContext.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        icon = appInfo.icon;

        // PUSH用の小画像を取得する。
        int push_small_icon_id = appContext.getResources()
                .getIdentifier("push_small_icon", "drawable", appContext.getPackageName());
        // PUSH用の大画像を取得する。
        int push_large_icon_id = appContext.getResources()
                .getIdentifier("push_large_icon", "drawable", appContext.getPackageName());

        // getIdentifier returns 0 when the named drawable is absent. An app with only
        // push_small_icon gets that as its small icon and its app icon as the large icon.
        if (push_small_icon_id == 0) {
            push_small_icon_id = icon;
        }
        if (push_large_icon_id == 0) {
            push_large_icon_id = icon;
        }

        // ベースとなるリソースの画像をロードする。(大画像、プッシュ表示の時に出る)
        Bitmap base_icon_bitmap = BitmapFactory.decodeResource(appContext.getResources(), push_large_icon_id);

        // 初期化データを取得
        SnwNdkValue.init(appContext);

        // SnwNdkValue is initialised with the application context just above, before this and the
        // app name are read. On API 26 and above the notification only appears if this channel
        // exists, and FcmRegister.registration creates it.
        String channelId = SnwNdkValue.getInstance().getNotificationChannelId();
        SnwNdkLog.d(TAG, "channelId: " + channelId);

        // ステータスバーに表示Viewの作成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                .setContentTitle(SnwNdkValue.getInstance().getAppName()) // 通知バーに表示されるアプリ名
                .setContentText(message)
                .setSmallIcon(push_small_icon_id); // 小画像、通知バーに出る
        builder.setContentIntent(pendingIntent);
        builder.setTicker(message); //ステータスバーに表示されるテキストを設定します
        builder.setLargeIcon(base_icon_bitmap); // ベース画像 (大画像、プッシュ表示の時に出る)
        builder.setWhen(System.currentTimeMillis()); // 表示時間
        builder.setDefaults(3); // プッシュ通知を出力するためのオプション
        // Blue LED, 2000 ms on and 2000 ms off, on devices that support it.
        builder.setLights(Color.BLUE, 2000, 2000); // イルミLED関連
        builder.setAutoCancel(true);//　アプリ起動時にステータスバーの通知を消す場合true

        //Notificationの作成
        Notification notification = builder.build();

        //Notificationの通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The random ID, from 1 to 10000, is also the PendingIntent request code, so distinct IDs
        // keep separate intents and links. A repeated ID replaces the earlier notification and,
        // through FLAG_UPDATE_CURRENT, its extras.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * AndroidManifest.xmlに設定されているメインActivityを取得します
     *
     * @return メインActivity名 取得できない場合はnull
     */
    private String getMainActivityName() {

        PackageManager pkgManager = getPackageManager();
        PackageInfo pkgInfo = null;
        ActivityInfo[] activities = null;

        try {
            // GET_ACTIVITIES fills pkgInfo.activities with the activities declared in this
            // package's manifest.
            pkgInfo = pkgManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            activities = pkgInfo.activities;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (activities.length < 1) { // アクティビティ数チェック
            return null;
        }

        // インテントフィルタ作成
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // Launcher activities match ACTION_MAIN with CATEGORY_LAUNCHER. queryIntentActivities can
        // return matches from other visible apps, so the nested loop keeps only a name also
        // declared in this package.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // インテントからMainActivityを取得
        List<ResolveInfo> lAct = pkgManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        // Returns the first match in resolver order, or null when none matches.
        for (int intResolve = 0; intResolve < lAct.size(); intResolve++) {
            String mainActName = lAct.get(intResolve).activityInfo.name;
            for (int intActivity = 0; intActivity < activities.length; intActivity++) {
                String actName = activities[intActivity].name;
                if (mainActName.equals(actName)) { // MainActivityが取得できれば
                    return actName;
                }
            }
        }
        return null;
    }

    @Override
    public void onNewToken(String s) {
        // Token refresh adds nothing here beyond the superclass behaviour.
        super.onNewToken(s);
    }

    // カスタムリンクのキー
    private static final String CUSTOM_LINK_URL_KEY = "custom_link_url";
}
