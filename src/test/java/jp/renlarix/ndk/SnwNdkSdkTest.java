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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** J1 settings, J2 connector, J3 deep-link continuation, J14 logging. */
@RunWith(RobolectricTestRunner.class)
public class SnwNdkSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreReadByName() {
        SnwNdkValue value = SnwNdkValue.init(app);
        assertEquals("Seven Portal", value.getAppName());
        assertEquals("snwa0001", value.getApplicationScheme());
        assertEquals("", value.getLicenseKey());
        assertEquals(0, value.getTargetHost());
        assertFalse(value.getIgnorePushSetting());
        assertEquals("net.pelvitec.sevenfw.sevenActivity", value.getMainActivityName());
        assertFalse(value.getNotificationChannelId().isEmpty() || value.getNotificationChannelName().isEmpty());
        for (String url : new String[] {value.getGetIdentCodeUrl(), value.getUpdateIdentCodeUrl(), value.getPaytranUrl()}) {
            assertTrue(url, url.startsWith("http://127.0.0.1:18082/"));
        }
    }

    @Test
    public void connector() throws Exception {
        // a native worker thread has no Looper
        AtomicReference<Throwable> failure = new AtomicReference<>();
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
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertTrue(connector.isNetworkAvailable(app));
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        assertFalse(connector.isNetworkAvailable(app));
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(connector.isNetworkAvailable(app));

        SnwNdkValue.init(app);
        connector.setPaymentOptions("tx1", "{\"item\":\"i1\"}");
        assertEquals("{\"item\":\"i1\"}", connector.getPaymentOptions("tx1"));
        assertEquals("", connector.getPaymentOptions("tx2"));
    }

    @Test
    public void deepLinksContinueTheSdkSequence() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnwNdkNativeConnector connector = SnwNdkNativeConnector.getInstance();
        SnwNdkNativeConnector.notifyInitializationFinished();

        EngineLog log = new EngineLog();
        assertTrue(connector.continueSdkSequence(activity, Uri.parse("snwa0001://execute/register?key=K1")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnwNdkViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("?key=K1", page.getStringExtra("url"));
        assertTrue(log.lines(), log.lines().contains("SnwNdkNativeConnector.getFirstCommonSetting \"register_url\""));
        assertNull(SnwNdkValue.getInstance().getTmpOpenUri());

        assertTrue(connector.continueSdkSequence(activity, Uri.parse("snwa0001://execute/authlink?type=link&code=C1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("?code=C1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertTrue(SnwNdkViewActivity.isAuthlink);

        assertTrue(connector.continueSdkSequence(activity, Uri.parse("snwa0001://execute/authlink?type=auth&code=C2")));
        assertEquals("C2", SnwNdkValue.getInstance().getAuthlinkCode());
        assertFalse(connector.continueSdkSequence(activity, Uri.parse("snwa0001://execute/authlink?cancel=1")));
        assertFalse(connector.continueSdkSequence(activity, Uri.parse("snwa0001://other/register?key=K1")));
        String out = log.lines();
        assertTrue(out, out.contains("SnwNdkNativeConnector.callAuthlinkCallback \"" + activity + "\" true \"C2\" -1"));
        assertTrue(out, out.contains("SnwNdkNativeConnector.callAuthlinkCallback \"" + activity + "\" false null 0"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void logWritesWarningsAndErrorsOnly() {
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
