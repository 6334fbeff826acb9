/*
 * Carries one friends query (owner guid, friend ids, a filter triple, order and sort key, page
 * size and start index) to a native method. The constructor or create() stores every argument in
 * fields. execute() then runs doInBackground on the AsyncTask worker, and that method only posts a
 * Runnable to the main looper. So the native task call itself runs on the main thread, after
 * doInBackground has already returned.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import jp.renlarix.ndk.common.SnwNdkLog;

public class SnwNdkGetFriendsTask extends AsyncTask<Void, Void, Void> {

    private String guid;
    private String friends;
    private String filterBy;
    private String filterOp;
    private String filterValue;
    private String order;
    private String sortBy;
    private int count;
    private int startIndex;
    private Context context;
    /**
     * Exposes the stored guid, which is passed to the native call as its requestId parameter.
     */
    public String getGuid() {return guid;}

    public SnwNdkGetFriendsTask(Context context,
                             String guid,
                             String friends,
                             String filterBy,
                             String filterOp,
                             String filterValue,
                             String order,
                             String sortBy,
                             int count,
                             int startIndex) {

        this.context = context;
        this.guid = guid;
        this.friends = friends;
        this.filterBy = filterBy;
        this.filterOp = filterOp;
        this.filterValue = filterValue;
        this.order = order;
        this.sortBy = sortBy;
        this.count = count;
        this.startIndex = startIndex;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A Handler bound to Looper.getMainLooper() queues the Runnable on the main thread, and
        // doInBackground does not wait for it, so the task counts as finished before the native
        // call begins.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // SnwNdkLog.d writes nothing while SnwNdkLog.IS_DEVELOPMENT is false, because
                // DEBUG ranks below WARN.
                SnwNdkLog.d("Call AsyncTask method - SnwNdkListTask");
                task(context,
                        guid,
                        friends,
                        filterBy,
                        filterOp,
                        filterValue,
                        order,
                        sortBy,
                        count,
                        startIndex);
            }
        });
        return null;
    }

    /**
     * Static factory equivalent to the constructor; every argument is forwarded unchanged.
     */
    public static SnwNdkGetFriendsTask create(Context context,
                                                String guid,
                                                String friends,
                                                String filterBy,
                                                String filterOp,
                                                String filterValue,
                                                String order,
                                                String sortBy,
                                                int count,
                                                int startIndex) {
        return new SnwNdkGetFriendsTask(context,
                guid,
                friends,
                filterBy,
                filterOp,
                filterValue,
                order,
                sortBy,
                count,
                startIndex);
    }

    /**
     * Implemented in native code, and the Runnable above discards its int result; the Java fields
     * guid and friends arrive as requestId and ids.
     */
    private native int task(
            Context context,
            String requestId,
            String ids,
            String filterBy,
            String filterOp,
            String filterValue,
            String order,
            String sortBy,
            int count,
            int startIndex
    );
}
