/*
 * Checks push registration and push display under Robolectric. FcmRegister.registration() runs
 * with either the started app's activity or a Result handler. Its outcome is read from the
 * engine-call log or the handler's queue, polling the main looper with short sleeps because the
 * token arrives from another thread. SnwNdkValue is one object for the whole JVM, so @Before
 * clears it by reflection and each test calls init again; Play services are simulated by
 * installing a package entry. Messages go through MyFcmListenerService, and taps are fed back to
 * the activity with newIntent.
 */
package jp.renlarix.platform.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import jp.renlarix.ndk.SnwNdkValue;
import net.pelvitec.sevenfw.AppStart;
import net.pelvitec.sevenfw.sevenActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push token registration (FcmRegister, started by the engine with the activity as its handler) and push message display. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The Robolectric application, shared by the package manager, the notification manager and the
     * settings wrappers below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() throws Exception {
        // SnwNdkValue keeps the first context it gets for the whole JVM; each test is a fresh install
        Field instance = SnwNdkValue.class.getDeclaredField("instance");
        // setAccessible lets the field be written regardless of its access modifier. Passing null
        // as the target works only because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Adds an enabled package entry under the Play services name. Tests that skip this take the
     * path where registration reports disable and offers a dialog.
     */
    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void registrationHandsANewTokenToTheEngineOnce() throws Exception {
        installPlayServices();
        AppStart start = AppStart.launch();
        start.allowAll();
        sevenActivity activity = start.activity();
        // the engine sets up its SDK (the stand-in leaves the settings to this test) and registers for push
        activity.snwSdkInitFromJNI();
        // Idling lets the engine's SDK setup finish before SnwNdkValue is initialised on the
        // activity. The returned value is where the test reads the token and the stored version.
        start.idle();
        SnwNdkValue value = SnwNdkValue.init(activity);
        // engineMark records the log position, so engineCalls(mark) returns only calls made after
        // it and leaves out the setup lines.
        long mark = AppStart.engineMark();
        new FcmRegister(activity).registration();
        String call = null;
        // Polls for up to 250 rounds of idle plus a 20 ms sleep, about five seconds, until a
        // callEnablePushNotification line appears. If none appears, call stays null and the
        // assertions below fail.
        for (int i = 0; i < 250 && call == null; i++) {
            start.idle();
            Thread.sleep(20);
            for (String line : AppStart.engineCalls(mark)) {
                if (line.startsWith("SnwNdkNativeConnector.callEnablePushNotification")) {
                    call = line;
                }
            }
        }
        // The token handed to the engine must equal the one stored in SnwNdkValue; the call line
        // ends with it in quotes.
        String token = value.getRegistrationId();
        assertFalse(token.isEmpty());
        assertTrue(call, call.endsWith(" \"" + token + "\""));
        // Registration stores the app version alongside the token; the test pins that stored value
        // to 14.
        assertEquals(14, value.getStoredAppVersion());

        // the next start: the same version and token, nothing new for the engine
        mark = AppStart.engineMark();
        // A second registration with the same version and token must not call the engine again.
        // Since there is no call to wait for, the test idles, sleeps 200 ms and idles again to
        // give a late call time to appear.
        new FcmRegister(activity).registration();
        start.idle();
        Thread.sleep(200);
        start.idle();
        assertFalse(String.join("\n", AppStart.engineCalls(mark)).contains("callEnablePushNotification"));
        assertEquals(token, value.getRegistrationId());
        start.stop();
    }

    /** A handler that notes how the registration ended. */
    private static class Result implements FcmRegistrationHandler {
        /**
         * Built once per Result, so every registration run with this handler sees the same
         * activity.
         */
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        /**
         * Each ending is queued as one string. onSuccess adds "success " plus the id, so an empty
         * id gives exactly "success ".
         */
        final BlockingQueue<String> ends = new LinkedBlockingQueue<>();

        @Override
        public Activity getCurrentActivity() {
            return activity;
        }

        @Override
        public void disablePushNotification() {
            ends.add("disable");
        }

        @Override
        public void onSuccess(String registrationId) {
            ends.add("success " + registrationId);
        }

        /**
         * Runs one registration and waits for its first ending, at most about five seconds (250
         * rounds of an idle plus a 20 ms wait on the queue). It returns "none" if no ending
         * arrived. Only one entry is taken per call, so a second ending stays queued for the next
         * call.
         */
        String of(FcmRegister register) throws InterruptedException {
            register.registration();
            for (int i = 0; i < 250; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                String end = ends.poll(20, TimeUnit.MILLISECONDS);
                if (end != null) {
                    return end;
                }
            }
            return "none";
        }
    }

    /** The app's settings as resources give them, with one changed. */
    private Context settings(final Resources resources) {
        // Wraps the application with replaced resources. getApplicationContext returns the wrapper
        // itself, so code that switches to the application context still reads the replaced
        // resources.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
    }

    @Test
    public void ignoreSettingOrNoChannelSettingEndsWithoutAToken() throws Exception {
        // Resources can't be changed in place. Each case builds a new Resources over the app's
        // assets, metrics and configuration and overrides one lookup.
        Resources res = app.getResources();
        SnwNdkValue value = SnwNdkValue.init(settings(new Resources(app.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                // The boolean named snw_ignore_push_notification reads as true; every other
                // boolean keeps its real value.
                return "snw_ignore_push_notification".equals(getResourceEntryName(id)) || super.getBoolean(id);
            }
        }));
        Result result = new Result();
        // With push ignored and nothing stored, the handler gets success with an empty id. Once a
        // registration id is stored, the same setting gives disable instead.
        assertEquals("success ", result.of(new FcmRegister(result)));
        value.storeRegistrationId("kept");
        assertEquals("disable", result.of(new FcmRegister(result)));

        // freshInstall is called directly to clear the singleton mid-test, and Play services are
        // installed again for the second case.
        freshInstall();
        installPlayServices();
        SnwNdkValue.init(settings(new Resources(app.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Looking up snw_push_notification_id returns 0, the lookup's answer for a missing
                // name. Even without that setting, registration ends with success and an empty id.
                return "snw_push_notification_id".equals(name) ? 0 : super.getIdentifier(name, type, pkg);
            }
        }));
        assertEquals("success ", result.of(new FcmRegister(result)));
    }

    @Test
    public void tokenIsFetchedAfterAnUpdateAndHandedOnWhenNew() throws Exception {
        installPlayServices();
        // Initialised with the application itself rather than an activity.
        SnwNdkValue value = SnwNdkValue.init(app);
        Result result = new Result();
        String first = result.of(new FcmRegister(result));
        // The first registration yields a non-empty token and creates the notification channel
        // snw_push.
        assertTrue(first, first.length() > "success ".length());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("snw_push"));

        // Storing that token and the current version means the next run finds nothing new, so
        // onSuccess gets an empty id.
        value.storeRegistrationId(first.substring("success ".length()));
        value.storeAppVersion();
        assertEquals("success ", result.of(new FcmRegister(result)));
        // an update: the token is fetched again, and is the one kept
        value.storeAppVersion(13);
        // After storeAppVersion(13) the stored version differs from the current one, so the token
        // is fetched again. The fetched token matches the stored one, so the handler still gets an
        // empty id.
        assertEquals("success ", result.of(new FcmRegister(result)));
    }

    @Test
    public void withoutPlayServicesPushIsOffAndTheFixIsOffered() throws Exception {
        // No Play services package is installed here, so registration reports disable.
        SnwNdkValue.init(app);
        Result result = new Result();
        assertEquals("disable", result.of(new FcmRegister(result)));
        // The idle lets the dialog shown by the registration appear before the latest alert dialog
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void messageIsShownAndItsTapHandsTheLinkToTheGame() throws Exception {
        AppStart start = AppStart.launch();
        start.allowAll();
        sevenActivity activity = start.activity();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // Runs once without a link and once with one. The text is "Hello " plus the link, so the
        // null case reads "Hello null", and a tap without a link leaves the custom URL empty.
        for (String link : new String[] {null, "https://example.com/event?id=7"}) {
            // Clears earlier notifications so each round sees exactly one.
            manager.cancelAll();
            push(link);

            List<Notification> shown = shadowOf(manager).getAllNotifications();
            assertEquals(1, shown.size());
            Notification notification = shown.get(0);
            assertEquals("Seven Portal", shadowOf(notification).getContentTitle());
            assertEquals("Hello " + link, shadowOf(notification).getContentText());
            assertEquals("snw_push", notification.getChannelId());

            // Sending the content intent starts sevenActivity. The test captures that intent and
            // delivers it with newIntent, as a tap on a running app would.
            notification.contentIntent.send();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(sevenActivity.class.getName(), tap.getComponent().getClassName());
            start.controller.newIntent(tap);
            start.idle();
            assertEquals(link == null ? "" : link, activity.getCustomURLString());
        }

        // two messages shown at once: the older one's tap still gives its own link
        manager.cancelAll();
        push("https://example.com/event?id=1");
        push("https://example.com/event?id=2");
        // The two notifications must keep separate pending intents. If the second replaced the
        // first's extras, tapping the id=1 notification would deliver id=2.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (shadowOf(notification).getContentText().toString().endsWith("id=1")) {
                notification.contentIntent.send();
            }
        }
        start.controller.newIntent(shadowOf(app).getNextStartedActivity());
        start.idle();
        assertEquals("https://example.com/event?id=1", activity.getCustomURLString());
        start.stop();
    }

    /** The messaging client delivers to the service that the manifest names for MESSAGING_EVENT. */
    private void push(String link) {
        // The intent is addressed to the service the manifest resolves for the messaging action.
        // It carries the sender, message id and message extras, and custom_link_url only when a
        // link is given.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        event.setClassName(app, app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        event.putExtra("from", "1234567890").putExtra("google.message_id", "0:1").putExtra("message", "Hello " + link);
        if (link != null) {
            event.putExtra("custom_link_url", link);
        }
        // Creates the service and delivers the intent through startCommand, the way the platform
        // starts a service.
        Robolectric.buildService(MyFcmListenerService.class, event).create().startCommand(0, 1);
    }
}
