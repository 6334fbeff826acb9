/*
 * Calls SnwNdkView.SnwWebView with the stored Activity, the stored URL and a new empty header map,
 * directly on the AsyncTask worker thread rather than posting to the main looper.
 */
package jp.renlarix.ndk.asynctask;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.HashMap;

import jp.renlarix.ndk.webview.SnwNdkView;

public class WebviewTestTask extends AsyncTask<Void, Void, Void> {

    private Activity context;
    private String url;

    public WebviewTestTask(Activity context, String url)
    {
        this.context = context;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {

        HashMap<String, String> headers = new HashMap<>();
        SnwNdkView.SnwWebView(context,
                this.url,
                headers);

        return null;
    }
}
