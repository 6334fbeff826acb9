/*
 * Wraps the base HTTP task so native code gets the response body as UTF-8 bytes with a byte
 * length, not as a string. When the request finishes, the inherited callback converts the result
 * string and passes it to a native method. synchronizedExecute instead runs main() on the calling
 * thread and returns a JSON string holding statusCode and result.
 */
package jp.renlarix.ndk.asynctask;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SnwNdkAsyncByteArrayTask extends SnwNdkAsyncTaskBase {

    public SnwNdkAsyncByteArrayTask(Context context, String requestUrl,
            String method, String postData) {
        super(context, requestUrl, method, postData);
    }
    
    /**
     * Returns null, not an empty array, for a null or empty string, so native code then gets a
     * null array and a length of 0.
     */
    private byte[] stringToByteArray(String str) {
        byte[] byteArray = null;
        
        if(str != null && !str.isEmpty()) {
            try {
                byteArray = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If UTF-8 is reported as unsupported, this falls back to the platform default
                // charset.
                byteArray = str.getBytes();
            }
        }
      
        return byteArray;
    }

    @Override
    protected void callback(int statusCode, String resultString, String requestType, String method) {      
        final byte[] resultByteArray = stringToByteArray(resultString);
        int resultLength = 0;
        if(resultByteArray != null) {
            resultLength = resultByteArray.length;
        }
        // The length is a byte count, not a character count: "é" gives 2.
        callback(statusCode, resultByteArray, resultLength, requestType, method);
    }

    private native void callback(int statusCode, byte[] resultByteArray, int resultLength, 
            String requestType, String method);

    /**
     * statusCode is read only after main() returns on this thread, so the JSON pairs the result
     * with the status from this run.
     */
    public String synchronizedExecute() {
        String ret = main();

        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.accumulate("statusCode", this.statusCode);
            resultJsonObject.accumulate("result", ret);
        } catch (JSONException e) {
            // A JSON failure is rethrown here as an unchecked exception. The receipt and generic
            // tasks ignore it instead.
            throw new RuntimeException(e);
        }
        return resultJsonObject.toString();
    }
    
}
