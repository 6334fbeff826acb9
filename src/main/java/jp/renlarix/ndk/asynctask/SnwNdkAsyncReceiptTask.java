/*
 * Receipt request task. It either runs the base request asynchronously and reports to native code
 * through a callback, or runs main() on the calling thread and returns statusCode and result as a
 * JSON string.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SnwNdkAsyncReceiptTask extends SnwNdkAsyncTaskBase {

    public SnwNdkAsyncReceiptTask(Context context, String requestUrl,
            String method, String postData) {
        super(context, requestUrl, method, postData);

    }

    /**
     * requestType is forwarded to native code, but method is dropped.
     */
    @Override
    protected void callback(int statusCode, String resultString, String requestType, String method) {
        /* for NDK */
        callback(context, statusCode, resultString, requestType);
    }

    public void execute() {
        super.execute();
    }

    /* for NDK */
    private native void callback(Context context, int statusCode, String resultString, String requestType);

    public String synchronizedExecute() {
        String ret = main();

        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.accumulate("statusCode", this.statusCode);
            resultJsonObject.accumulate("result", ret);
        } catch (JSONException e) {}
        return resultJsonObject.toString();
    }
}
