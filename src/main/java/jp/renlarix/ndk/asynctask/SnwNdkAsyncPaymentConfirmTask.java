/*
 * Payment-confirmation request task. It runs the base HTTP request, then logs the response and
 * passes it to a native callback. The payment type, restore transaction ID and pending-user flag
 * go with it. These three values are set only in the constructor, so each instance reports the
 * values it was built with.
 */
package jp.renlarix.ndk.asynctask;

import android.app.Activity;
import android.content.Context;

import jp.renlarix.ndk.common.SnwNdkLog;

/**
 * 課金（消費）確認　非同期通信　サブクラス
 */
public class SnwNdkAsyncPaymentConfirmTask extends SnwNdkAsyncTaskBase {

    private int paymentType;
    private String restoretransactionID;
    private boolean isPendingUser;

    public SnwNdkAsyncPaymentConfirmTask(Activity activity, String requestUrl,
            String httpMethod, String postData, int paymentType, String restoretransactionID,
            boolean isPendingUser) {
        super(activity, requestUrl, httpMethod, postData);
        this.paymentType = paymentType;
        this.restoretransactionID = restoretransactionID;
        this.isPendingUser = isPendingUser;
    }

    @Override
    protected void callback(int statusCode, String resultString, String requestType, String method) {
        // The full response body is written to the debug log before native code sees it.
        SnwNdkLog.d("SnwNdkAsyncPaymentConfirmTask#callback : " + resultString);

        /* for NDK */
        callback(context, statusCode, resultString, paymentType, restoretransactionID, isPendingUser);
    }

    /**
     * This override only forwards to the base execute(). It exposes that call as public on this
     * class.
     */
    public void execute() {
        super.execute();
    }

    private native void callback(Context context, int statusCode, String resultString,
            int paymentType, String restoretransactionID, boolean isPendingUser);
}
