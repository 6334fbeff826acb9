/*
 * Drives the SDK web page under Robolectric. SnwNdkView.SnwWebView and SnwNdkViewActivity.load
 * only start an activity by intent, so each test builds that activity from the captured intent and
 * idles the main looper to let posted setup run. It then inspects the web view, the progress
 * dialog fragment and the lines logged by the native connector. The first test covers URL
 * building, the connectivity gate and closeAll. The second covers the bar dialog's values, its
 * cancel button and the circle style, which is shown on a bare FragmentActivity.
 */
package jp.renlarix.ndk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import java.util.Collections;
import jp.renlarix.ndk.EngineLog;
import jp.renlarix.ndk.common.SnwNdkProgressDialogFragment;
import jp.renlarix.ndk.payment.SnwNdkPaymentActivity;
import jp.renlarix.snwndk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The SDK web page (SnwNdkView.SnwWebView) and the progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class SnwNdkViewActivityTest {

    /**
     * Opens a page the way callers do. load only sends an intent from a throwaway caller, so the
     * activity under test is built from the intent the caller's shadow recorded. The looper is
     * idled so the page's posted setup has run before the page is returned.
     */
    private static SnwNdkViewActivity open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SnwNdkViewActivity.load(caller, url, Collections.singletonMap("code", "c 1"));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<SnwNdkViewActivity> controller = Robolectric.buildActivity(SnwNdkViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Finds the progress dialog by the fragment tag the page uses and returns the fragment's
     * Dialog. If no fragment with that tag is attached, as after closeAll, the cast value is null
     * and this throws a NullPointerException.
     */
    private static Dialog progress(FragmentActivity activity) {
        return ((SnwNdkProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SNWNDK_PROGRESS_DIALOG")).getDialog();
    }

    @Test
    public void sdkPageOpensAndCloseAllClosesIt() throws Exception {
        // The network is marked as Wi-Fi first because SnwWebView checks connectivity before
        // starting any activity. Near the end the same manager gets empty capabilities to reach
        // the offline branch.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        EngineLog log = new EngineLog();
        SnwNdkView.SnwWebView(caller, "http://127.0.0.1:18082/sdk/coin", Collections.singletonMap("code", "c1"));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(SnwNdkPaymentActivity.class.getName(), intent.getComponent().getClassName());
        // SnwWebView must start SnwNdkPaymentActivity, and the page is built as that class but
        // held as SnwNdkViewActivity. This only compiles because the payment page is a subclass of
        // the view activity.
        SnwNdkViewActivity page = Robolectric.buildActivity(SnwNdkPaymentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The parameter map becomes a query string. This URL has no query yet, so it starts with
        // "?", and code=c1 gives a URL ending in "?code=c1".
        assertEquals("http://127.0.0.1:18082/sdk/coin?code=c1", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(page.webView, ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(log.lines(), log.lines().contains("SnwNdkNativeConnector.isTrustedDomain \"http://127.0.0.1:18082/sdk/coin?code=c1\""));
        // The progress dialog is already showing after setup and one idle, before the page reports
        // any progress.
        assertTrue(progress(page).isShowing());

        // closeAll is static, so it reaches open pages without a reference to them. After idling,
        // the page is finishing, its progress fragment is gone and the native side has received
        // the close callback.
        SnwNdkViewActivity.closeAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(null, page.getSupportFragmentManager().findFragmentByTag("SNWNDK_PROGRESS_DIALOG"));
        assertTrue(log.lines(), log.lines().contains("SnwNdkNativeConnector.callWebViewCloseCallback\n"));

        // a value is sent encoded
        SnwNdkView.SnwWebView(caller, "http://127.0.0.1:18082/sdk/coin?lang=ja", Collections.singletonMap("code", "c 1&x=\u00fc"));
        // This URL already has "?lang=ja", so the parameter is joined with "&". The value is
        // percent-encoded as UTF-8 with spaces as %20, so "c 1&x=ü" becomes c%201%26x%3D%C3%BC and
        // its own & and = can't split it into more parameters.
        assertEquals("http://127.0.0.1:18082/sdk/coin?lang=ja&code=c%201%26x%3D%C3%BC", shadowOf(caller).getNextStartedActivity().getStringExtra("url"));

        // offline: the error goes to the native side and no page opens
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // Capabilities with no transport count as offline. No intent is started, and the error
        // callback gets code -1 with its message.
        SnwNdkView.SnwWebView(caller, "http://127.0.0.1:18082/sdk/coin", Collections.emptyMap());
        assertEquals(null, shadowOf(caller).getNextStartedActivity());
        assertTrue(log.lines(), log.lines().contains("SnwNdkNativeConnector.callWebViewErrorCallback -1 \"Network is unavailable.\""));
    }

    @Test
    public void progressDialogShowsItsValues() throws Exception {
        SnwNdkViewActivity page = open("http://127.0.0.1:18082/sdk/page");
        // Progress is pushed through the page's WebChromeClient, the path the web view uses while
        // loading. The value 40 then shows in both the bar and the current-value text, with 100 as
        // the maximum in both.
        shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 40);
        Dialog bar = progress(page);
        assertEquals(40, ((ProgressBar) bar.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(100, ((ProgressBar) bar.findViewById(R.id.progress_bar)).getMax());
        assertEquals("40", ((TextView) bar.findViewById(R.id.text_view_cur_progress)).getText().toString());
        assertEquals("100", ((TextView) bar.findViewById(R.id.text_view_max_progress)).getText().toString());

        // the cancel button closes the page
        EngineLog log = new EngineLog();
        ((AlertDialog) bar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button acts as cancel. Idling lets any work the click posted run before the
        // page and the native close callback are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertTrue(log.lines(), log.lines().contains("SnwNdkNativeConnector.callWebViewCloseCallback\n"));

        // circle style: a message, no bar values
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The circle style is created directly with newInstance and shown on a plain
        // FragmentActivity, apart from any web page.
        SnwNdkProgressDialogFragment circle = SnwNdkProgressDialogFragment.newInstance(SnwNdkProgressDialogFragment.STYLE.CIRCLE);
        circle.setTitle("Title");
        circle.show(host.getSupportFragmentManager(), "circle");
        shadowOf(Looper.getMainLooper()).idle();
        // setMessage and setCurrentProgress are called after the dialog exists. The message lands
        // in the circle's text view, but this layout has no progress bar, so findViewById returns
        // null and the progress value has nowhere to appear.
        circle.setMessage("Loading");
        circle.setCurrentProgress(30);
        assertTrue(circle.isShowing());
        assertEquals("Loading", ((TextView) circle.getDialog().findViewById(R.id.text_view_circle)).getText().toString());
        assertEquals(null, circle.getDialog().findViewById(R.id.progress_bar));
        // Unlike the bar dialog, which offers a cancel button, the circle dialog cannot be
        // cancelled by the user.
        assertFalse(circle.isCancelable());
    }
}
