/*
 * Turns a broadcast carrying id, title and text extras into a status-bar notification on
 * sevenActivity's channel that reopens sevenActivity when tapped. The id extra becomes the
 * notification id, so a later broadcast with the same id replaces the shown notification; a
 * missing id gives -1.
 */
package net.pelvitec.sevenfw;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import jp.sammynet.next.ort.a0001.R;

public class LocalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int pushID = intent.getIntExtra("id", -1);
        String pushTitle = intent.getStringExtra("title");
        String pushText = intent.getStringExtra("text");

        Intent intentComeback = new Intent(context, sevenActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from here share one
        // PendingIntent, which is updated in place rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0/*Request code*/,
                intentComeback, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, sevenActivity.getNotificationChannel());
        builder.setContentIntent(pendingIntent);
        builder.setTicker(pushText);
        builder.setSmallIcon(R.drawable.push_small_icon); // small icon
        builder.setContentTitle(pushTitle); // title
        builder.setContentText(pushText); // text
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(pushID, builder.build());
    }
}
