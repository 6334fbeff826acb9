/*
 * Checks the device jobs that sevenActivity offers the engine on a fully started app: clipboard,
 * image sharing, starting other apps, local notifications, classifying a network loss, device and
 * storage info, truncating a resource, analytics and crash-report hooks, and ids that arrive by
 * deep link. Each test gets a fresh launch in launch(), which answers every start prompt, and
 * leave() stops the app again. Results are read from Robolectric shadows of the system services,
 * from static records in the Adjust and SmartBeat classes, or from the engine call log that
 * AppStart keeps. engineMark() and engineCalls(mark) limit that log to the calls made after a
 * chosen point.
 */
package net.pelvitec.sevenfw;

import static net.pelvitec.sevenfw.ConnectQueueTest.online;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.smrtbeat.SmartBeat;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The engine's device jobs on the started app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Set anew before each test; it stays null if AppStart.launch() throws, which is why leave()
     * checks it.
     */
    private AppStart start;
    private sevenActivity app;

    @Before
    public void launch() {
        start = AppStart.launch();
        // Before allowAll() the engine hears no lifecycle calls (see LifecycleTest), so every
        // prompt is let through first and the tests run on a running engine.
        start.allowAll();
        app = start.activity();
    }

    @After
    public void leave() {
        // Guards the stop for a launch that failed before start was assigned.
        if (start != null) {
            start.stop();
        }
    }

    @Test
    public void copyToClipboardPutsTheClip() {
        // A return of 1 reports the copy; the clip's first item then holds the same text.
        assertEquals(1, app.copyToClipboard("SEVEN-1234"));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SEVEN-1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void postTweetWithImageSharesThePngThroughTheFileProvider() throws Exception {
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(composer, filter);
        // Starts with the PNG signature bytes; the test only checks that they reach the cache file
        // unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

        app.postTweetWithImage("big win", png, 1);

        // The app wraps its send intent in a chooser, so the real share intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(composer, share.getComponent());
        assertEquals("image/png", share.getType());
        assertEquals("big win", share.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a content URI under the file provider authority, and its path
        // images/tmpImage.png matches the cache file checked next.
        assertEquals(Uri.parse("content://jp.sammynet.next.ort.a0001.fileprovider/images/tmpImage.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(png, Files.readAllBytes(new File(app.getCacheDir(), "images/tmpImage.png").toPath()));
    }

    @Test
    public void launchApplicationStartsTheOtherAppInItsOwnTask() {
        // Registered with MAIN and LAUNCHER so that both the install check and the launch can find
        // the package.
        ComponentName other = new ComponentName("jp.example.other", "jp.example.other.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);

        assertTrue(app.isInstalledApplication("jp.example.other"));
        assertTrue(app.launchApplication("jp.example.other", "{\"id\":1}"));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(other, sent.getComponent());
        assertEquals("{\"id\":1}", sent.getStringExtra("json"));
        // Exactly these two flags and no others are set on the start intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, sent.getFlags());
        // A package the package manager does not know yields false.
        assertFalse(app.launchApplication("jp.example.absent", "{}"));
    }

    @Test
    public void localPushIsPostedWhenTheAlarmFiresAndCancelled() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taken before the call so that it is a lower bound: a delay of 60 s must put the trigger
        // at or after now + 60,000 ms.
        long now = System.currentTimeMillis();
        app.addLocalPush(5, 60, "Your reels are ready");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= now + 60_000);

        // Firing delivers the alarm's pending intent, and idle() runs the main looper so the
        // resulting notification is posted under id 5.
        shadowOf(am).fireAlarm(alarm);
        start.idle();
        Notification n = shadowOf(nm).getNotification(5);
        assertEquals("download_notification", n.getChannelId());
        assertEquals("Seven Portal", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reels are ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens sevenActivity itself.
        assertEquals(new ComponentName(app, sevenActivity.class), shadowOf(n.contentIntent).getSavedIntent().getComponent());

        app.addLocalPush(6, 60, "later");
        // Cancelling with the same id 6 removes its alarm, so no scheduled alarm is left to peek.
        app.cancelLocalPush(6);
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void onlyALossAfterASwitchIsReportedAndOnlyOnce() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Mobile data on, Wi-Fi on and airplane mode off: at first no switch explains a loss.
        shadowOf(tm).setDataEnabled(true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.WIFI_ON, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // nothing recorded yet: a loss is a network error
        online(false, 0);
        // With no transport recorded yet, the loss counts as a network error.
        assertFalse(app.isDisconnectedBySwitch());
        // Wi-Fi lost while Wi-Fi is on: an error; Wi-Fi switched off: reported once
        online(true, NetworkCapabilities.TRANSPORT_WIFI);
        assertFalse(app.isDisconnectedBySwitch());
        online(false, 0);
        assertFalse(app.isDisconnectedBySwitch());
        online(true, NetworkCapabilities.TRANSPORT_WIFI);
        assertFalse(app.isDisconnectedBySwitch());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.WIFI_ON, 0);
        online(false, 0);
        // The Wi-Fi switch is now off when the Wi-Fi link drops, so the loss is put down to the
        // switch; the read straight after gives false, so reading the flag clears it.
        assertTrue(app.isDisconnectedBySwitch());
        assertFalse(app.isDisconnectedBySwitch());
        // mobile data: the Wi-Fi switch does not count, the data switch and airplane mode do
        online(true, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertFalse(app.isDisconnectedBySwitch());
        online(false, 0);
        // The Wi-Fi switch is still 0 but the lost link was cellular, so this loss is still an
        // error.
        assertFalse(app.isDisconnectedBySwitch());
        online(true, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertFalse(app.isDisconnectedBySwitch());
        shadowOf(tm).setDataEnabled(false);
        online(false, 0);
        // Data turned off while on cellular explains the loss.
        assertTrue(app.isDisconnectedBySwitch());
        shadowOf(tm).setDataEnabled(true);
        online(true, NetworkCapabilities.TRANSPORT_CELLULAR);
        assertFalse(app.isDisconnectedBySwitch());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        online(false, 0);
        // Airplane mode explains a cellular loss even with data enabled.
        assertTrue(app.isDisconnectedBySwitch());
    }

    @Test
    public void deviceAppAndStorageInfo() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // getNris derives this fixed 32-hex-digit string from the ANDROID_ID set just above.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", app.getNris());
        assertEquals("1.0.0", app.getVersion());
        // Both roots end in "/" so that callers append relative paths directly, as
        // breakResourceTruncatesItsFile does with "a0007/sn000.nx".
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath() + "/", app.getResourceRootDir());
        assertEquals(app.getFilesDir().getAbsolutePath() + "/", app.getResourceSaveRootDir());
        // The argument is the app's own permission index: 0 reports granted (1), 3 reports not
        // granted (0), even after allowAll().
        assertEquals(1, app.getPermission(0));
        assertEquals(0, app.getPermission(3));
        int flags = app.getWindow().getAttributes().flags;
        // The screen-on flag is set at start; keepScreen(false) clears it only once the posted
        // change has run under idle().
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        app.keepScreen(false);
        start.idle();
        assertEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app.vibrate();
        // Pattern {0, 500}: no delay, then 500 ms of vibration.
        assertArrayEquals(new long[] {0, 500}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void breakResourceTruncatesItsFile() throws Exception {
        File sim = new File(app.getResourceRootDir() + "a0007/sn000.nx");
        sim.getParentFile().mkdirs();
        Files.write(sim.toPath(), new byte[] {1, 2, 3});
        // Same file name under a second number, to show that only the named simulator's directory
        // is touched.
        File other = new File(app.getResourceRootDir() + "a0008/sn000.nx");
        other.getParentFile().mkdirs();
        Files.write(other.toPath(), new byte[] {1, 2, 3});

        // 7 picks directory a0007, the four-digit form checked below.
        app.breakSimulatorResource(7);

        assertEquals(0, sim.length());
        // The neighbour keeps all 3 bytes.
        assertEquals(3, other.length());
    }

    @Test
    public void adjustGetsTheStartTheEventsAndTheLifecycle() {
        // Adjust.events is a static list shared across tests, so it is emptied; resumed is a
        // running counter, so only its rise is checked.
        Adjust.events.clear();
        int resumed = Adjust.resumed;
        // false selects the "sandbox" environment.
        app.adjustStart("apptoken", false);
        app.adjustTrackEvent("ev1", "pf9");
        // 480 becomes revenue 480.0 in JPY; the empty partner id adds no "pfid" parameter, unlike
        // "pf9" above.
        app.adjustTrackPurchaseEvent("ev2", 480, "");

        assertEquals("apptoken", Adjust.config.appToken);
        assertEquals("sandbox", Adjust.config.environment);
        AdjustEvent tracked = Adjust.events.get(0);
        assertEquals("ev1", tracked.eventToken);
        assertEquals("pf9", tracked.partnerParameters.get("pfid"));
        AdjustEvent purchase = Adjust.events.get(1);
        assertEquals(480.0, purchase.revenue, 0);
        assertEquals("JPY", purchase.currency);
        assertTrue(purchase.partnerParameters.isEmpty());
        // One pause and resume cycle adds exactly one resume call on Adjust.
        start.controller.pause().resume();
        assertEquals(resumed + 1, Adjust.resumed);
    }

    @Test
    public void externalIdsArriveByDeepLinkAndBeaconsClear() throws Exception {
        long mark = AppStart.engineMark();
        // The gabu_id value from the link query is kept and reported to the engine through
        // nativeConnectGabu.
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sevenportal://registidfromgabu?gabu_id=g42")));
        assertEquals("g42", app.getGabuIDString());
        assertTrue(AppStart.engineCalls(mark).contains("sevenActivity.nativeConnectGabu"));
        app.clearGabuID();
        // Clearing leaves an empty string, not null.
        assertEquals("", app.getGabuIDString());
        // the Playbit id is there while the app is in front, and gone once it leaves
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sevenportal://playbit?tid=t7")));
        // The Playbit getter returns the whole query, "tid=t7", not just the value.
        assertEquals("tid=t7", app.getPlaybitTIDString());
        start.controller.pause();
        assertEquals("", app.getPlaybitTIDString());
        // Resumed again so that the next links arrive to an app in front.
        start.controller.resume();
        // links without a query leave the ids empty, and the app goes on pausing and stopping
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sevenportal://playbit")));
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sevenportal://registidfromgabu")));
        // A link with no query sets neither id; the Gabu id was cleared above and the Playbit id
        // when the app paused.
        assertEquals("", app.getPlaybitTIDString());
        assertEquals("", app.getGabuIDString());
        // The app still passes a full pause, stop, start and resume after those links.
        start.controller.pause().stop().start().resume();
        app.clearDetectedBeacon();
        // After a clear the count is 0 and index 0 gives an empty string.
        assertEquals(0, app.getDetectedBeacon());
        assertEquals("", app.getDetectedBeaconInfo(0));
    }

    @Test
    public void heapSizeIsWrittenAndBreadcrumbsReachSmartBeat() throws Exception {
        app.outputHeapSize(3);
        // outputHeapSize writes into a "heap" directory under the resource root; the first file
        // listed is read.
        File heap = new File(app.getResourceRootDir() + "heap").listFiles()[0];
        // The file begins with the id given, 3, followed by the native heap size.
        assertTrue(new String(Files.readAllBytes(heap.toPath()), "UTF-8").startsWith("id:3 NativeHeapSize:"));
        SmartBeatUtil.leaveBreadcrumbs("title scene");
        SmartBeatUtil.setUserId("u1");
        // The newest breadcrumb is at the end of SmartBeat's static list.
        assertEquals("title scene", SmartBeat.breadcrumbs.get(SmartBeat.breadcrumbs.size() - 1));
        assertEquals("u1", SmartBeat.userId);
    }
}
