package jp.renlarix.ndk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.android.billingclient.api.Store;
import jp.renlarix.ndk.EngineLog;
import jp.renlarix.ndk.SnwNdkValue;
import net.pelvitec.sevenfw.AppStart;
import net.pelvitec.sevenfw.sevenActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Web-view purchase (behind the trusted-domain gate), direct purchase, restore and consume, through the started app as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private AppStart start;
    private sevenActivity game;

    @Before
    public void launch() {
        Store.reset();
        start = AppStart.launch();
        start.allowAll();
        game = start.activity();
        // what the engine does at its start (nativeSnwSdkInit) and at login
        SnwNdkValue.init(game.getApplicationContext());
        SnwNdkValue.getInstance().setAuthCode("A1");
    }

    @After
    public void stop() {
        Store.reset();
    }

    /** The engine's lines since the mark that come from the payments (the game's draw thread runs on). */
    static String payments(EngineLog log) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : log.lines().split("\n")) {
            if (line.contains("Payment")) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's startPaymentNoWebViewActivity, then the activity it starts. */
    private SnwNdkPaymentNoWebViewActivity direct(String transactionId, int type, String productId, boolean limitPendingUser) {
        shadowOf(game).clearNextStartedActivities();
        new SnwNdkPayment(game).startPaymentNoWebViewActivity(transactionId, type, productId, limitPendingUser);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SnwNdkPaymentNoWebViewActivity activity = Robolectric.buildActivity(SnwNdkPaymentNoWebViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void directPurchaseEndsUnpaid() throws Exception {
        EngineLog log = new EngineLog();
        SnwNdkPaymentNoWebViewActivity activity = direct(null, 99, "coin100", false);
        assertEquals("SnwNdkPaymentNoWebViewActivity.onFailurePayment 0 \"canceled by user.\"\n", payments(log));
        assertTrue(activity.isFinishing());
        assertEquals(0, Store.owned());
        start.stop();
    }

    /** Idles the main thread until the engine has got a line with this text (closeTransaction runs on a background thread). */
    static void await(EngineLog log, String text) throws Exception {
        for (int i = 0; i < 250 && !log.lines().contains(text); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    @Test
    public void paidDirectPurchaseReachesTheReceiptCheckAndFailsToClose() throws Exception {
        Store.pays(1);
        EngineLog log = new EngineLog();
        SnwNdkPaymentNoWebViewActivity activity = direct("T1", 0, "item1", false);
        String token = Store.token();
        assertEquals("SnwNdkPaymentNoWebViewActivity.checkReceipt \"" + activity + "\" \"" + game.getPackageName()
                + "\" \"item1\" \"" + token + "\" \"T1\"\n", payments(log));
        assertFalse(activity.isFinishing());

        // the engine's receipt check closes the transaction: the engine stand-in never answers 201
        activity.closeTransaction();
        await(log, "onFailurePayment");
        assertTrue(payments(log), payments(log).endsWith("SnwNdkPaymentNoWebViewActivity.closeTransaction \"T1\"\n"
                + "SnwNdkPaymentNoWebViewActivity.onFailurePayment 0 \"close transaction failed\"\n"));
        assertTrue(activity.isFinishing());
        assertEquals(1, Store.owned());
        start.stop();
    }

    @Test
    public void directPurchaseErrorsMapToTheirCodes() throws Exception {
        start.stop();
        String[][] cases = {
            // stand-in answer, product id, limitPendingUser -> what the engine gets
            {"pending", "coin100", "false", "10 \"purchase is pending.\""},
            {"4", "coin100", "false", "1 \"item is unavailable.\""},
            {"6", "coin100", "false", "999 \"in app billing purchase error.\""},
            {"1", "", "false", "999 \"in app billing purchase error.\""},   // no product details
            {"1", "coin100", "true", "11 \"pending items remain.\""},      // the pending purchase above remains
            {"1", "coin100", "false", "0 \"canceled by user.\""},
        };
        for (String[] c : cases) {
            if (c[0].equals("pending")) {
                Store.pays(2);
            } else {
                Store.answers(Integer.parseInt(c[0]));
            }
            EngineLog log = new EngineLog();
            SnwNdkPaymentNoWebViewActivity activity = direct(null, 99, c[1], Boolean.parseBoolean(c[2]));
            assertEquals(c[0], "SnwNdkPaymentNoWebViewActivity.onFailurePayment " + c[3] + "\n", payments(log));
            assertTrue(activity.isFinishing());
        }

        // without the engine's login (no auth code) billing does not start
        SnwNdkValue.getInstance().setAuthCode(null);
        Store.pays(1);
        EngineLog log = new EngineLog();
        SnwNdkPaymentNoWebViewActivity activity = direct(null, 99, "coin100", false);
        assertEquals("", payments(log));
        assertFalse(activity.isFinishing());
        assertEquals(1, Store.owned());
    }

    @Test
    public void restoreWithNothingOwnedEndsTheRestore() throws Exception {
        EngineLog log = new EngineLog();
        new SnwNdkPayment(game).checkOwnedItemsForRestore();
        idle();
        assertEquals("SnwNdkPayment.afterRestoreProcess\n", payments(log));
        start.stop();
    }

    @Test
    public void restoreHandsOwnedItemsToTheEngineAndConsumes() throws Exception {
        start.stop();
        Store.pays(1);
        direct("T1", 0, "item1", false);
        String token = Store.token();
        direct(null, 99, "coin100", false);

        // one item per call: the item purchase goes to the engine's receipt check, which consumes it
        EngineLog log = new EngineLog();
        SnwNdkPayment payment = new SnwNdkPayment(game);
        payment.checkOwnedItemsForRestore();
        idle();
        assertEquals("SnwNdkPayment.checkReceiptForRestore \"" + game.getPackageName() + "\" \"item1\" \"" + token + "\" \"T1\"\n",
                payments(log));
        payment.consumeItem(token);
        idle();
        assertEquals(1, Store.owned());

        // a coin purchase ends the restore and opens the coin page, which has no url here
        log = new EngineLog();
        shadowOf(game).clearNextStartedActivities();
        payment.checkOwnedItemsForRestore();
        idle();
        assertEquals("SnwNdkPayment.afterRestoreProcess\n", payments(log));
        assertTrue(log.lines(), log.lines().contains("SnwNdkNativeConnector.getFirstCommonSetting \"coin_select_url\"\n"));
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    static WebView webView(android.app.Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webViewPurchaseOpensBehindTheTrustedDomainGate() throws Exception {
        EngineLog log = new EngineLog();
        shadowOf(game).clearNextStartedActivities();
        new SnwNdkPayment(game).startView("http://127.0.0.1:18082/pay/coin_select");
        SnwNdkPaymentActivity page = Robolectric.buildActivity(SnwNdkPaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView view = webView(page);
        assertEquals("http://127.0.0.1:18082/pay/coin_select", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        idle();
        // the engine stand-in trusts no domain: the page's purchase callback is not handled, billing is not reached
        assertTrue(log.lines(), log.lines().contains("SnwNdkNativeConnector.isTrustedDomain \"http://127.0.0.1:18082/pay/coin_select\"\n"));
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "app://coin_select_callback?item_id=coin100"));
        idle();
        assertEquals("", payments(log));

        // the engine closes the page: the coin purchase ends unpaid
        game.snwNdkWebViewActivityClose();
        idle();
        assertTrue(page.isFinishing());
        assertEquals("SnwNdkPaymentActivity.onFailurePayment 0 \"canceled by user.\"\n", payments(log));
        start.stop();
    }
}
