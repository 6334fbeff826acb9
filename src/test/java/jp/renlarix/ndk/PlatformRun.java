/*
 * Plays the engine's part in one pass through the started app, in a fixed order: the local API
 * server and Android's HTTP handlers come up first, then the app is launched through AppStart, the
 * SDK is initialized, an HTTP task and a native task run, a deep link is delivered, and an SDK
 * page is opened, captured and closed. After each step, start.idle() runs the work queued on the
 * main looper so the next read sees its effect. The EngineLog mark is taken after init, so the
 * polling loop only sees calls made by the two tasks. If no page starts, the run stops the app and
 * ends early.
 */
package jp.renlarix.ndk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import jp.renlarix.ndk.asynctask.SnwNdkAsyncTask;
import jp.renlarix.ndk.asynctask.SnwNdkAsyncTaskInvoker;
import jp.renlarix.ndk.asynctask.SnwNdkStringTask;
import jp.renlarix.ndk.common.SnwNdkProgressDialogFragment;
import jp.renlarix.ndk.webview.SnwNdkView;
import jp.renlarix.ndk.webview.SnwNdkViewActivity;
import jp.renlarix.snwndk.R;
import net.pelvitec.sevenfw.AppStart;
import net.pelvitec.sevenfw.sevenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import snwapi.SnwApiServer;

/**
 * Runs the platform SDK's jobs in the app as the engine starts them, on input given as -D properties:
 * snw.url, snw.method, snw.param (an HTTP task to the API server stand-in), snw.task (a native task),
 * snw.link (a deep link) and snw.page (an SDK page). Prints what the server and the engine got, the pages
 * and the progress dialog, and saves the dialog as target/snw_page.png.
 * mvn -B test -Dtest=PlatformRun -Dsurefire.failIfNoSpecifiedTests=false [-Dsnw.link=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformRun {

    @Test
    public void run() throws Exception {
        SnwApiServer.start();
        // Installed before any HTTP task runs, so that error statuses reach the task the way they
        // would on a device.
        AndroidHttp.install();
        AppStart start = AppStart.launch();
        start.allowAll();
        sevenActivity activity = start.activity();

        // the engine's start of the SDK: nativeSnwSdkInit, which sets up the settings and the connector
        activity.snwSdkInitFromJNI();
        // Lets the init call's queued work run; the next two lines then do by hand what the engine
        // does inside nativeSnwSdkInit.
        start.idle();
        SnwNdkValue.init(activity.getApplicationContext());
        SnwNdkNativeConnector.notifyInitializationFinished();

        // Taken after init, so the lines searched below come only from the two tasks started next.
        EngineLog log = new EngineLog();
        // The default param has a value ending in "==", which the request builder keeps and
        // encodes as ab%3D%3D (see SnwNdkAsyncTaskTest.requestBuilding).
        new SnwNdkAsyncTask(activity, System.getProperty("snw.url", "http://127.0.0.1:18082/api/profile"),
                System.getProperty("snw.method", "post"), System.getProperty("snw.param", "nick=seven&sig=ab=="))
                .execute("run");
        SnwNdkAsyncTaskInvoker.getInstance().invoke(new SnwNdkStringTask(activity, System.getProperty("snw.task", "hello")));
        // Polls up to 500 times, 20 ms apart plus idle time, until both callbacks are in the log.
        // lines() is read again on each pass because the log grows as the tasks finish. A timeout
        // ends the loop without failing, so the run carries on either way.
        for (int i = 0; i < 500 && !(log.lines().contains("SnwNdkAsyncTask.callback") && log.lines().contains("SnwNdkStringTask.task")); i++) {
            start.idle();
            Thread.sleep(20);
        }

        // Drops activities started by the launch and the tasks, so the intent read after the link
        // is the link's own.
        shadowOf(activity).clearNextStartedActivities();
        // ActivityController.newIntent hands the link to the running activity through onNewIntent
        // instead of starting a new instance.
        start.controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(System.getProperty("snw.link", "snwa0001://execute/register?key=K1"))));
        start.idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        // With the default register link, the url extra is the link's query, "?key=K1" (see
        // SnwNdkSdkTest).
        System.out.println("[run] deep link opens: " + (link == null ? "nothing" : link.getStringExtra("url")));

        // the engine opens an SDK page (on WiFi)
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network report WiFi, which isNetworkAvailable counts as available
        // (SnwNdkSdkTest.connector), before the page is requested.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        SnwNdkView.SnwWebView(activity, System.getProperty("snw.page", "http://127.0.0.1:18082/sdk/page"), new HashMap<>());
        start.idle();
        // The page is started as an activity, so it is read from the shadow's started intents;
        // null means SnwWebView started nothing.
        Intent page = shadowOf(activity).getNextStartedActivity();
        if (page == null) {
            System.out.println("[run] no SDK page opened");
            start.stop();
            return;
        }
        // Builds the class named in the intent, which must be SnwNdkViewActivity or a subclass of
        // it, and takes it through setup (create, start, resume).
        SnwNdkViewActivity view = (SnwNdkViewActivity) Robolectric.buildActivity(
                Class.forName(page.getComponent().getClassName()).asSubclass(SnwNdkViewActivity.class), page).setup().get();
        start.idle();
        System.out.println("[run] SDK page open: " + view.getClass().getSimpleName() + " " + page.getStringExtra("url"));
        // Looked up by the fragment tag; the cast and getDialog throw if the page added no such
        // fragment.
        Dialog dialog = ((SnwNdkProgressDialogFragment) view.getSupportFragmentManager()
                .findFragmentByTag("SNWNDK_PROGRESS_DIALOG")).getDialog();
        System.out.println("[run] progress dialog showing=" + dialog.isShowing() + " "
                + ((TextView) dialog.findViewById(R.id.text_view_cur_progress)).getText() + "/"
                + ((TextView) dialog.findViewById(R.id.text_view_max_progress)).getText());
        View window = dialog.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so an unlaid-out decor view of 0×0 gives a
        // 1×1 bitmap instead.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Relative to the working directory, which under Maven is the module root, hence target/.
        File file = new File("target/snw_page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[run] screenshot " + file.getAbsolutePath());

        // The engine's close of the page; after idling, isFinishing shows whether the page
        // activity finished.
        activity.snwNdkWebViewActivityClose();
        start.idle();
        System.out.println("[run] SDK page closed: " + view.isFinishing());
        start.stop();
    }
}
