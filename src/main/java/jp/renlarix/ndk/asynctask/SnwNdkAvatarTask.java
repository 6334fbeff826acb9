/*
 * Carries avatar arguments to a native method, but doInBackground only posts that call to the main
 * looper, so the native work runs on the main thread while the background step returns at once.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import jp.renlarix.ndk.common.SnwNdkLog;

/**
 * Getting Create Avatar Task
 */
public class SnwNdkAvatarTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    private String guid;

    private String imageType;

    private String kind;

    /**
     * コンストラクタ
     * @param context
     * @param guid
     * @param imageType
     * @param kind
     */
    public SnwNdkAvatarTask(Context context, String guid, String imageType, String kind){
        this.context = context;
        this.guid = guid;
        this.imageType = imageType;
        this.kind = kind;
    }


    /**
     * アバター作成API 呼び出し
     * @param params Unused.
     * @return Unused.
     */
    @Override
    protected Void doInBackground(Void... params) {
        // The handler is bound to the main looper, not to the background thread running
        // doInBackground.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                SnwNdkLog.d("Call AsyncTask method - SnwNdkAvatarTask");
                task(context, guid, imageType, kind);
            }
        });
        return null;
    }


    /**
     * The int it returns is not used by the posted call.
     */
    private native int task(Context context, String guid, String imageType, String kind);


}
