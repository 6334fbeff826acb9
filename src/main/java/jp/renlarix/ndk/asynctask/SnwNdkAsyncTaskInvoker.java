/*
 * Lazily created singleton that lets code on any thread start a no-argument AsyncTask by posting
 * its execute call to the main looper.
 */
package jp.renlarix.ndk.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTaskInvoker
 * UIスレッドより非同期処理を呼び出すクラス
 */
public final class SnwNdkAsyncTaskInvoker {

    private static SnwNdkAsyncTaskInvoker instance;

    private SnwNdkAsyncTaskInvoker() {
    }

    public static SnwNdkAsyncTaskInvoker getInstance() {
        if (instance == null) {
            instance = new SnwNdkAsyncTaskInvoker();
        }
        return instance;
    }

    public void invoke(final AsyncTask<Void, Void, Void> task) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread; execute throws if this task instance was already
                // started.
                task.execute();
            }
        });
    }

}
