/*
 * Stores one string and one int and passes them with the Context to a native method; the call is
 * posted from the AsyncTask worker to the main looper, so it runs on the main thread.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import jp.renlarix.ndk.common.SnwNdkLog;

public class SnwNdkStringIntTask extends AsyncTask<Void, Void, Void> {

    private String strarg;
    private int intarg;
    private Context context;

    public SnwNdkStringIntTask(Context context, String strarg, int intarg)
    {
        this.context = context;
        this.strarg = strarg;
        this.intarg = intarg;
    }

    @Override
    protected Void doInBackground(Void... params) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only logged when SnwNdkLog.IS_DEVELOPMENT is true, since debug level is below
                // WARN.
                SnwNdkLog.d("Call AsyncTask method - SnwNdkStringIntTask");
                task(context,
                        strarg,
                        intarg);
            }
        });
        return null;
    }

    private native int task(
            Context context,
            String strarg,
            int intarg
    );
}
