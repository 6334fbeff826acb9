package jp.renlarix.ndk.asynctask;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Authenticate Task
 */
public class SnwNdkAuthenticateTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    private String appId;

    private String options;

    /**
     * コンストラクタ
     * @param context
     * @param appId
     * @param options
     */
    public SnwNdkAuthenticateTask(Context context, String appId, String options){
        this.context = context;
        this.appId = appId;
        this.options = options;
    }

    /**
     * authenticate 呼び出し
     * @param params Unused.
     * @return Unused.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // Calls the native authenticate on the AsyncTask background thread. It returns nothing, so
        // no result reaches onPostExecute.
        authenticate(context, appId, options);
        return null;
    }


    private native void authenticate(Context context, String appId, String options);

}
