/*
 * Holds a guid with a page size and start index and hands them to a native list call;
 * doInBackground posts that call to the main looper, so it runs on the main thread after the
 * worker has returned.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import jp.renlarix.ndk.common.SnwNdkLog;

public class SnwNdkListTask extends AsyncTask<Void, Void, Void> {

    private String guid;
    private int count;
    private int startIndex;
    private Context context;

    public SnwNdkListTask(Context context, String guid, int count, int startIndex) {

        this.context = context;
        this.guid = guid;
        this.count = count;
        this.startIndex = startIndex;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The post returns at once; nothing waits for the Runnable or reads the native int result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SnwNdkLog.d("Call AsyncTask method - SnwNdkListTask");
                task(context,
                        guid,
                        count,
                        startIndex);
            }
        });
        return null;
    }

    private native int task(
            Context context,
            String guid,
            int count,
            int startIndex
    );
}
