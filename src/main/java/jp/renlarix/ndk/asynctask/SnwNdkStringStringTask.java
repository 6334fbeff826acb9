/*
 * Stores two strings and passes them in constructor order with the Context to a native method;
 * doInBackground only posts that call to the main looper, so it runs on the main thread.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import jp.renlarix.ndk.common.SnwNdkLog;

public class SnwNdkStringStringTask extends AsyncTask<Void, Void, Void> {

    private String strarg1;
    private String strarg2;
    private Context context;

    public SnwNdkStringStringTask(Context context, String arg1, String arg2)
    {
        this.context = context;
        this.strarg1 = arg1;
        this.strarg2 = arg2;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // doInBackground returns null without waiting for the Runnable, and the native int result
        // is never read.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SnwNdkLog.d("Call AsyncTask method - SnwNdkStringStringTask");
                task(context,
                        strarg1,
                        strarg2);
            }
        });
        return null;
    }

    private native int task(
            Context context,
            String strarg1,
            String strarg2
    );
}
