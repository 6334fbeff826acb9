package jp.renlarix.ndk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

/** J8 direct purchase, J9 restore and consume, through the started app as the engine calls them. */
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
}
