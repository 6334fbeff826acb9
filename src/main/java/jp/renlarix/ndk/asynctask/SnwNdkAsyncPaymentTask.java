/*
 * Payment request task. When the base HTTP request finishes, the response is logged and passed to
 * a native callback. The payment type, product ID and pending-user flag set at construction go
 * with it.
 */
package jp.renlarix.ndk.asynctask;

import android.app.Activity;
import android.content.Context;

import jp.renlarix.ndk.common.SnwNdkLog;

public class SnwNdkAsyncPaymentTask extends SnwNdkAsyncTaskBase {

    private int paymentType;
    private String productId;
    private boolean isPendingUser;

    public SnwNdkAsyncPaymentTask(Activity activity, String requestUrl,
            String httpMethod, String postData, int p_iPaymentType, String productId, boolean googleIsPendingUser) {
        super(activity, requestUrl, httpMethod, postData);

        // The constructor parameters p_iPaymentType and googleIsPendingUser are stored under the
        // shorter field names.
        this.paymentType = p_iPaymentType;
        this.productId = productId;
        this.isPendingUser = googleIsPendingUser;
    }

    @Override
    protected void callback(int statusCode, String resultString, String requestType, String method) {
        SnwNdkLog.d("SnwNdkAsyncPaymentTask#callback : " + resultString);

        /* for NDK */
        callback(context, statusCode, resultString, paymentType, productId, isPendingUser);
    }

    public void execute() {
        super.execute();
    }

    /**
     * The fifth native parameter is named restoretransactionID, but this class passes productId in
     * that slot.
     */
    private native void callback(Context context, int statusCode, String resultString,
            int paymentType, String restoretransactionID, boolean isPendingUser);
}
