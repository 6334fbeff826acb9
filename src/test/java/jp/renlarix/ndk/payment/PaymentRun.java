package jp.renlarix.ndk.payment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import jp.renlarix.ndk.EngineLog;
import jp.renlarix.ndk.SnwNdkNativeConnector;
import jp.renlarix.ndk.SnwNdkValue;
import net.pelvitec.sevenfw.AppStart;
import net.pelvitec.sevenfw.sevenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the purchase flows in the started app as the engine starts them, on input given as -D properties:
 * pay.url (the purchase page), pay.callback (the app:// url the page goes to), pay.product, pay.tx, pay.type.
 * Prints what the page did and the payment calls the engine got.
 * mvn -B test -Dtest=PaymentRun -Dsurefire.failIfNoSpecifiedTests=false [-Dpay.product=...]
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRun {

    @Test
    public void run() throws Exception {
        String url = System.getProperty("pay.url", "http://127.0.0.1:18082/pay/coin_select");
        String product = System.getProperty("pay.product", "coin100");
        String tx = System.getProperty("pay.tx", "");
        int type = Integer.parseInt(System.getProperty("pay.type", "99"));
        String callback = System.getProperty("pay.callback", "app://coin_select_callback?item_id=" + product);

        AppStart start = AppStart.launch();
        start.allowAll();
        sevenActivity game = start.activity();
        // the engine's start of the SDK and its login
        game.snwSdkInitFromJNI();
        start.idle();
        SnwNdkValue.init(game.getApplicationContext());
        SnwNdkNativeConnector.notifyInitializationFinished();
        SnwNdkValue.getInstance().setAuthCode("A1");
        SnwNdkPayment payment = new SnwNdkPayment(game);
        EngineLog log = new EngineLog();

        // The purchase page; the engine closes it
        shadowOf(game).clearNextStartedActivities();
        payment.startView(url, tx, type, product, false);
        Intent intent = shadowOf(game).getNextStartedActivity();
        SnwNdkPaymentActivity page = Robolectric.buildActivity(SnwNdkPaymentActivity.class, intent).setup().get();
        WebView view = PaymentTest.webView(page);
        System.out.println("[run] purchase page open: " + shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        start.idle();
        System.out.println("[run] page goes to " + callback + ": handled=" + shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback));
        start.idle();
        game.snwNdkWebViewActivityClose();
        start.idle();
        System.out.println("[run] purchase page closed: " + page.isFinishing());

        // The direct purchase
        payment.startPaymentNoWebViewActivity(tx, type, product, false);
        intent = shadowOf(game).getNextStartedActivity();
        SnwNdkPaymentNoWebViewActivity direct = Robolectric.buildActivity(SnwNdkPaymentNoWebViewActivity.class, intent).setup().get();
        start.idle();
        System.out.println("[run] direct purchase closed: " + direct.isFinishing());

        // Restore
        payment.checkOwnedItemsForRestore();
        start.idle();
        System.out.println("[run] the engine got:\n" + PaymentTest.payments(log));
        start.stop();
    }
}
