/*
 * General request task whose completion callback is implemented entirely in native code.
 * synchronizedExecute runs the request on the calling thread and returns statusCode and result as
 * JSON. The auth variant first turns on access-token handling in the base class.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SnwNdkAsyncTask extends SnwNdkAsyncTaskBase {

    public SnwNdkAsyncTask(Context context, String requestUrl, String httpMethod, String postData) {
        super(context, requestUrl, httpMethod, postData);
    }

    public String synchronizedExecute() {
        String ret = main();

        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.accumulate("statusCode", this.statusCode);
            resultJsonObject.accumulate("result", ret);
        } catch (JSONException e) {}
        return resultJsonObject.toString();
    }

    /**
     * isGetAccessToken is set before the run and never reset here, so later calls on this same
     * instance also run with it set.
     */
    public String synchronizedExecuteForAuth() {
        this.isGetAccessToken = true;
        return synchronizedExecute();
    }

    /* for NDK */
    @Override
    protected native void callback(int statusCode, String resultString, String requestType, String method);

}
