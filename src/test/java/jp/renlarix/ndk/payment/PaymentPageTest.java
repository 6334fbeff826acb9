package jp.renlarix.ndk.payment;

import static jp.renlarix.ndk.payment.PaymentTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import com.android.billingclient.api.Store;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import jp.renlarix.ndk.SnwNdkNativeConnector;
import jp.renlarix.ndk.SnwNdkValue;
import jp.renlarix.ndk.webview.SnwNdkView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * J7 on a trusted page. The engine stand-in trusts no domain and gives "" for every setting, so here the test
 * plays the engine: it trusts 127.0.0.1:18082, gives the settings the test sets, answers closeTransaction 0 as
 * the stand-in does, and keeps the calls it gets in the stand-in's form. Its own sandbox never loads the engine
 * library (a JVM loads it into one class loader only), hence the plain Application. It also keeps what the
 * page's WebView POSTs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {PaymentPageTest.TrustingEngine.class, PaymentPageTest.PaymentEngine.class, PaymentPageTest.PostingWebView.class})
public class PaymentPageTest {

    @Implements(value = SnwNdkNativeConnector.class, isInAndroidSdk = false)
    public static class TrustingEngine {
        static final Map<String, String> settings = new HashMap<>();

        @Implementation
        public boolean isTrustedDomain(String url) {
            return url.startsWith("http://127.0.0.1:18082/");
        }

        @Implementation
        public String getFirstCommonSetting(String key) {
            return settings.containsKey(key) ? settings.get(key) : "";
        }
    }

    @Implements(value = SnwNdkPaymentActivity.class, isInAndroidSdk = false)
    public static class PaymentEngine extends ShadowActivity {
        static final StringBuffer calls = new StringBuffer();

        private static void call(String line) {
            calls.append("SnwNdkPaymentActivity.").append(line).append('\n');
        }

        @Implementation
        public void onSuccessPayment() {
            call("onSuccessPayment");
        }

        @Implementation
        public void onFailurePayment(int code, String message) {
            call("onFailurePayment " + code + " \"" + message + "\"");
        }

        @Implementation
        public int closeTransaction(String transactionId) {
            call("closeTransaction \"" + transactionId + "\"");
            return 0;
        }

        @Implementation
        public void checkReceipt(Activity activity, String packageName, String productId, String token, String orderId) {
            call("checkReceipt \"" + activity + "\" \"" + packageName + "\" \"" + productId + "\" \"" + token + "\" \"" + orderId + "\"");
        }
    }

    /** The engine's calls since the last look. */
    private static String engine() {
        String lines = PaymentEngine.calls.toString();
        PaymentEngine.calls.setLength(0);
        return lines;
    }

    /** Idles the main thread until the engine got a line with this text (closeTransaction runs on a background thread). */
    private static String await(String text) throws Exception {
        for (int i = 0; i < 250 && !PaymentEngine.calls.toString().contains(text); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return engine();
    }

    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static String body;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            PostingWebView.url = url;
            PostingWebView.body = new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final String PAGE = "http://127.0.0.1:18082/pay/page";
    private Activity game;
    private ActivityController<SnwNdkPaymentActivity> controller;

    @Before
    public void setUp() {
        Store.reset();
        TrustingEngine.settings.clear();
        engine();
        PostingWebView.url = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SnwNdkValue.init(game.getApplicationContext());
        SnwNdkValue.getInstance().setAuthCode("A1");
    }

    @After
    public void tearDown() {
        Store.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the page the caller started and lets it load: billing connects and looks for pending purchases. */
    private SnwNdkPaymentActivity open() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        controller = Robolectric.buildActivity(SnwNdkPaymentActivity.class, intent).setup();
        WebView view = webView(controller.get());
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        idle();
        return controller.get();
    }

    /** The page navigates to an app:// callback; true when the page's client handled it. */
    private boolean callback(String url) {
        WebView view = webView(controller.get());
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void coinPurchasePostsTheReceiptToCoinCompleteUrl() throws Exception {
        // a My Page coin purchase (the intent has no payment type)
        SnwNdkView.SnwWebView(game, PAGE, new HashMap<String, String>());
        SnwNdkPaymentActivity page = open();

        // unpaid: the stand-in's user cancel leaves the page open and usable
        assertTrue(callback("app://coin_select_callback?item_id=coin100"));
        idle();
        assertEquals("", engine());
        assertFalse(page.isFinishing());

        // paid (test code sets the stand-in); the activity stops under the purchase sheet and starts again
        Store.pays(1);
        TrustingEngine.settings.put("coin_complete_url", "http://127.0.0.1:18082/pay/coin_complete");
        assertTrue(callback("app://coin_select_callback?item_id=coin100"));
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals("http://127.0.0.1:18082/pay/coin_complete", PostingWebView.url);
        JSONObject receipt = new JSONObject(PostingWebView.body).getJSONObject("receipt_data");
        assertEquals("coin100", receipt.getString("productId"));
        assertEquals(game.getPackageName(), receipt.getString("packageName"));
        assertEquals(Store.token(), receipt.getString("token"));
        assertEquals("", engine());
        assertEquals(1, Store.owned());

        // only once the completion page (the server's answer to the receipt) has loaded is the purchase consumed
        WebView view = webView(page);
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://127.0.0.1:18082/pay/coin_complete");
        idle();
        assertEquals(0, Store.owned());
        assertTrue(callback("app://coin_complete_callback"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void itemByBillingReachesTheReceiptCheckAndFailsToClose() throws Exception {
        Store.pays(1);
        TrustingEngine.settings.put("item_complete_url", "http://127.0.0.1:18082/pay/item_complete");
        new SnwNdkPayment(game).startView(PAGE, "T2", 0, "item1", false);
        SnwNdkPaymentActivity page = open();
        assertEquals(PAGE + "?transaction_id=T2&currency_type=0", shadowOf(webView(page)).getLastLoadedUrl());

        assertTrue(callback("app://item_confirm_callback"));
        idle();
        assertEquals("SnwNdkPaymentActivity.checkReceipt \"" + page + "\" \"" + game.getPackageName() + "\" \"item1\" \""
                + Store.token() + "\" \"T2\"\n", engine());

        // the engine's receipt check closes the transaction: never 201, so no delivery
        page.finishPurchaseItem();
        assertTrue(await("onFailurePayment").endsWith("SnwNdkPaymentActivity.closeTransaction \"T2\"\n"
                + "SnwNdkPaymentActivity.onFailurePayment 0 \"close transaction failed\"\n"));
        assertTrue(page.isFinishing());
        assertNull(PostingWebView.url);
    }

    @Test
    public void itemByCoinFailsToClose() throws Exception {
        new SnwNdkPayment(game).startView(PAGE, "T3", 10, "item1", false);
        SnwNdkPaymentActivity page = open();
        assertTrue(callback("app://item_confirm_callback"));
        assertEquals("SnwNdkPaymentActivity.closeTransaction \"T3\"\n"
                + "SnwNdkPaymentActivity.onFailurePayment 0 \"close transaction failed\"\n", await("onFailurePayment"));
        assertTrue(page.isFinishing());
        assertEquals(0, Store.owned());
    }

    @Test
    public void purchaseErrorsMapToTheirCodes() throws Exception {
        String[][] cases = {
            // stand-in answer, limitPendingUser -> what the engine gets
            {"4", "false", "1 \"item is unavailable.\""},
            {"pending", "false", "10 \"purchase is pending.\""},
            {"1", "true", "11 \"pending items remain.\""},          // the pending purchase above remains
            {"paid", "false", "999 \"item complete url does not exist.\""},   // coin_complete_url as the engine stand-in gives it
            {"noauth", "false", "999 \"error billing client is null.\""},     // no login: no billing client
        };
        for (String[] c : cases) {
            if (c[0].equals("pending")) {
                Store.pays(2);
            } else if (c[0].equals("paid")) {
                Store.pays(1);
            } else if (c[0].equals("noauth")) {
                SnwNdkValue.getInstance().setAuthCode(null);
            } else {
                Store.answers(Integer.parseInt(c[0]));
            }
            new SnwNdkPayment(game).startView(PAGE, null, 99, null, Boolean.parseBoolean(c[1]));
            SnwNdkPaymentActivity page = open();
            assertTrue(callback("app://coin_select_callback?item_id=coin100"));
            idle();
            assertEquals(c[0], "SnwNdkPaymentActivity.onFailurePayment " + c[2] + "\n", engine());
            // a missing coin_complete_url leaves the page open
            assertEquals(c[0], !c[0].equals("paid"), page.isFinishing());
        }
    }
}
