/*
 * Passes one stored string and the Context to a native method, posting the call from the AsyncTask
 * worker to the main looper so it runs on the main thread.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class SnwNdkStringTask extends AsyncTask<Void, Void, Void> {

    private String strarg;
    private Context context;

    public SnwNdkStringTask(Context context, String strarg)
    {
        this.context = context;
        this.strarg = strarg;
    }

    @Override
    protected Void doInBackground(Void... params) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No log line precedes this call, unlike the other string tasks.
                task(context,
                        strarg);
            }
        });
        return null;
    }

    private native int task(
            Context context,
            String strarg
    );
}
