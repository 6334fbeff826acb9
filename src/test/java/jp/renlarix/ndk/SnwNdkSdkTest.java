/*
 * Checks the SDK's parts one by one under Robolectric, each test on the application Robolectric
 * sets up for it: the settings values, the native connector's initialization, network check and
 * payment options, the continuation of deep links through sevenActivity, and the log filter. The
 * deep-link test plays the engine by hand. It calls snwSdkInitFromJNI, sets up SnwNdkValue and the
 * connector itself, and then feeds links through onNewIntent. It checks both the SDK pages started
 * and the lines in the engine log. Only the deep-link test launches the app and stops it at its
 * end.
 */
package jp.renlarix.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import java.util.concurrent.atomic.AtomicReference;
import jp.renlarix.ndk.common.SnwNdkLog;
import jp.renlarix.ndk.webview.SnwNdkViewActivity;
import net.pelvitec.sevenfw.AppStart;
import net.pelvitec.sevenfw.sevenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Settings, connector, deep-link continuation (from sevenActivity) and logging. */
@RunWith(RobolectricTestRunner.class)
public class SnwNdkSdkTest {

    /**
     * Robolectric's application for the current test, used as the Context wherever no activity is
     * needed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreReadByName() {
        // Pins each setting to the value this build holds. The scheme snwa0001 is the one the deep
        // links below use, and the empty app id and license key are the expected values.
        SnwNdkValue value = SnwNdkValue.init(app);
        assertEquals("Seven Portal", value.getAppName());
        assertEquals("", value.getAppId());
        assertEquals("snwa0001", value.getApplicationScheme());
        assertEquals("", value.getLicenseKey());
        assertEquals(0, value.getTargetHost());
        assertFalse(value.getIgnorePushSetting());
        assertEquals("net.pelvitec.sevenfw.sevenActivity", value.getMainActivityName());
        assertFalse(value.getNotificationChannelId().isEmpty() || value.getNotificationChannelName().isEmpty());
        // All three endpoint URLs must point at the local API server's address, the same one the
        // HTTP task tests use.
        for (String url : new String[] {value.getGetIdentCodeUrl(), value.getUpdateIdentCodeUrl(), value.getPaytranUrl()}) {
            assertTrue(url, url.startsWith("http://127.0.0.1:18082/"));
        }
    }

    @Test
    public void connector() throws Exception {
        // a native worker thread has no Looper
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Called on a plain Thread, which has no Looper, as the engine's native thread would call
        // it. Any throwable is kept and checked after join, because an exception on the worker
        // thread would not fail the test by itself.
        Thread worker = new Thread(() -> {
            try {
                SnwNdkNativeConnector.notifyInitializationFinished();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        worker.join();
        assertNull(failure.get());
        assertTrue(SnwNdkNativeConnector.isInitialized());

        SnwNdkNativeConnector connector = SnwNdkNativeConnector.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Three network states in turn: WiFi capabilities count as available, capabilities with no
        // transport do not, and with the default network inactive and no active network info the
        // result is also false.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertTrue(connector.isNetworkAvailable(app));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        assertFalse(connector.isNetworkAvailable(app));
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(connector.isNetworkAvailable(app));

        // The settings are set up before the connector's payment options are used. An unknown
        // transaction id gives "", not null.
        SnwNdkValue.init(app);
        connector.setPaymentOptions("tx1", "{\"item\":\"i1\"}");
        assertEquals("{\"item\":\"i1\"}", connector.getPaymentOptions("tx1"));
        assertEquals("", connector.getPaymentOptions("tx2"));
    }

    /**
     * Takes started intents one at a time, skipping any that do not target SnwNdkViewActivity, and
     * returns the first match. Intents after the match stay queued. Returns null once the queue is
     * empty.
     */
    private static Intent startedPage(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (SnwNdkViewActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void deepLinksContinueTheSdkSequence() throws Exception {
        // Checks the manifest first: a VIEW intent on the snwa0001 scheme must resolve to
        // sevenActivity for these links to reach it.
        Uri register = Uri.parse("snwa0001://execute/register?key=K1");
        assertEquals(sevenActivity.class.getName(),
                app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, register), 0).activityInfo.name);

        AppStart start = AppStart.launch();
        start.allowAll();
        sevenActivity activity = start.activity();
        // Taken before init, so the nativeSnwSdkInit call is in the log.
        EngineLog log = new EngineLog();
        activity.snwSdkInitFromJNI();
        start.idle();
        assertTrue(log.lines(), log.lines().contains("sevenActivity.nativeSnwSdkInit"));
        // what the engine does in nativeSnwSdkInit
        SnwNdkValue.init(app);
        SnwNdkNativeConnector.notifyInitializationFinished();
        // Clears intents from the launch and init, so startedPage sees only what the link starts.
        shadowOf(activity).clearNextStartedActivities();

        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, register));
        start.idle();
        // The register link opens a page whose url extra is the link's query, "?key=K1". The log
        // must show that register_url was read, and getTmpOpenUri is null afterwards.
        Intent page = startedPage(activity);
        assertEquals("?key=K1", page.getStringExtra("url"));
        assertTrue(log.lines(), log.lines().contains("SnwNdkNativeConnector.getFirstCommonSetting \"register_url\""));
        assertNull(SnwNdkValue.getInstance().getTmpOpenUri());

        // the engine closes the SDK page
        SnwNdkViewActivity open = Robolectric.buildActivity(SnwNdkViewActivity.class, page).setup().get();
        activity.snwNdkWebViewActivityClose();
        start.idle();
        assertTrue(open.isFinishing());

        // A link with type=link opens a page with the code as its query, "?code=C1", and sets
        // SnwNdkViewActivity.isAuthlink.
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("snwa0001://execute/authlink?type=link&code=C1")));
        start.idle();
        assertEquals("?code=C1", startedPage(activity).getStringExtra("url"));
        assertTrue(SnwNdkViewActivity.isAuthlink);

        // A type=auth link stores its code, the cancel link follows, and then a link whose host is
        // "other" instead of "execute". The log must show one callback with true, "C2" and -1 and
        // one with false, null and 0, and none of the three starts a page.
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("snwa0001://execute/authlink?type=auth&code=C2")));
        assertEquals("C2", SnwNdkValue.getInstance().getAuthlinkCode());
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("snwa0001://execute/authlink?cancel=1")));
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("snwa0001://other/register?key=K1")));
        start.idle();
        String out = log.lines();
        assertTrue(out, out.contains("SnwNdkNativeConnector.callAuthlinkCallback \"" + activity + "\" true \"C2\" -1"));
        assertTrue(out, out.contains("SnwNdkNativeConnector.callAuthlinkCallback \"" + activity + "\" false null 0"));
        assertNull(startedPage(activity));
        start.stop();
    }

    @Test
    public void logWritesWarningsAndErrorsOnly() {
        // SnwNdkLog passes e and w to the log and drops d, and the one-argument e uses the tag
        // snwsdk. So "snwtest" gets 2 entries, the error first and then "odd".
        ShadowLog.clear();
        SnwNdkLog.e("snwtest", "failed");
        SnwNdkLog.w("snwtest", "odd");
        SnwNdkLog.d("snwtest", "detail");
        SnwNdkLog.e("default tag");
        assertEquals(2, ShadowLog.getLogsForTag("snwtest").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("snwtest").get(0).type);
        assertEquals("odd", ShadowLog.getLogsForTag("snwtest").get(1).msg);
        assertEquals("default tag", ShadowLog.getLogsForTag("snwsdk").get(0).msg);
    }
}
