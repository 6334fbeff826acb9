/*
 * Calls a native method with only the Context; doInBackground posts the call to the main looper
 * and returns null at once, so the call runs later on the main thread.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public class SnwNdkVoidTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public SnwNdkVoidTask(Context context) {

        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task(context);
            }
        });
        return null;
    }

    private native int task(
            Context context
    );
}
