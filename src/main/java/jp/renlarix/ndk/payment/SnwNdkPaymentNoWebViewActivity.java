/*
 * Runs one in-app purchase without a web view and reports the outcome to native code. onCreate
 * reads the intent extras, and preparationBilling initializes SnwPurchase only when an auth code
 * exists. checkPendingItems then records whether pending purchases exist and calls startBilling,
 * which starts purchase on the UI thread. A successful purchase goes to callCheckReceiptForNative,
 * which stores the token and transaction id and calls the native receipt check. closeTransaction
 * later runs a background task whose HTTP result decides between SuccessPayment and
 * FailurePayment, and both of these finish the activity.
 */
package jp.renlarix.ndk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.UUID;

import jp.renlarix.ndk.SnwNdkValue;
import jp.renlarix.ndk.common.SnwNdkLog;

public class SnwNdkPaymentNoWebViewActivity extends AppCompatActivity
{
	private static final String	RESPONSE_CODE = "RESPONSE_CODE";
	private static final String	INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	/**
	 * Owned by this activity and terminated in onDestroy.
	 */
	private SnwPurchase snwPurchase = null;
	private int billingConnectionRetryCount = 0;
	private static final int BILLING_CONNECTION_RETRY_COUNT_MAX = 3;
	/**
	 * Reset by preparationBilling and set by checkPendingItems; purchase refuses to start when it
	 * and limitPendingUser are both true.
	 */
	private boolean isPendingItemExists = false;
	/**
	 * Selects checkReceiptForRestore over checkReceipt and makes the close task ignore its result;
	 * startBilling sets it to false.
	 */
	private boolean isRecovery = false;
	/**
	 * Can arrive preset from the intent, and is set by the close task when the server answers 201.
	 */
	private boolean isPaymentFinished = false;
	private boolean isNotified = false;
	private boolean limitPendingUser = false;
	private int paymentType;
    /**
     * Saved on a successful purchase and cleared by consumePurchase, so a second consume call does
     * nothing.
     */
    private String purchaseToken = null;

	/**
	 * Codes in use are 0 (cancelled), 1 (unavailable), 10 (pending), 11 (pending items remain),
	 * 999 (other), or the HTTP status from the close call.
	 */
	void FailurePayment(int code, String message)
	{
		SnwNdkLog.d("[Nozon]: FailurePayment");
		SnwNdkLog.d("[Nozon]: statusCode: " + code + ", message: " + message);

		isNotified = true;
		this.onFailurePayment(code, message);
		finishActivity();
	}

	void SuccessPayment()
	{
		SnwNdkLog.d("[Nozon]: SuccessPayment");

		this.onSuccessPayment();
		finishActivity();
	}

	/**
	 * startBilling runs whatever the query result; on failure isPendingItemExists keeps the false
	 * set by preparationBilling.
	 */
	public void checkPendingItems()
	{
		snwPurchase.QueryUnconsumedFromCache(false, new SnwPurchase.QueryUnconsumedListener() {
			@Override
			public void onQueriedUnconsumed(SnwPurchase.Result result, List<SnwPurchase.PurchaseData> unconsumedList, List<SnwPurchase.PurchaseData> pendingList)
			{
				if (result == SnwPurchase.Result.Success)
				{
					// A null pending list counts as no pending items.
					isPendingItemExists = (pendingList == null) ? false : (pendingList.size() > 0);
					SnwNdkLog.d("[Nozon]: pending items = " + (isPendingItemExists ? "found." : "not found."));
				}
				else
				{
					SnwNdkLog.d("[Nozon]: query unconsumed item failed. errorCode = " + result.name());
					SnwNdkLog.d("[Nozon]: isPendingItemExists is set [false].");
				}

				// UIスレッドで実行するためrunnableを使う
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						startBilling();
					}
				});
			}
		});
	}

	public void closeTransaction()
	{
		SnwNdkLog.d("[Nozon]: closeTransaction");

		// クローズ処理
		new CloseTransactionAsyncTask(this).execute();
	}

	/**
     * 購入した商品をConsumeする
     */
    public void consumePurchase()
    {
        if (purchaseToken == null || purchaseToken.isEmpty())
        {
            return;
        }

        if (snwPurchase != null)
        {
            snwPurchase.Consume(purchaseToken, false, new SnwPurchase.ConsumeListener() {
                @Override
                public void onConsumed(SnwPurchase.Result result, String purchaseToken) {
                    if (result == SnwPurchase.Result.Success) {
                        SnwNdkLog.d("[Nozon]: snwPurchase.Consume succeeded. token = " + purchaseToken);
                    } else {
                        SnwNdkLog.d("[Nozon]: snwPurchase.Consume failed. token = " + purchaseToken + ", errorCode=" + result.name());
                    }
                }
            });

            // The token is cleared as soon as Consume is issued, not in the callback, so a repeat
            // call in the meantime returns early.
            purchaseToken = null;
        } else {
            SnwNdkLog.d("[Nozon]: consumePurchase failed. snwPurchase is null.");
            purchaseToken = null;
        }
    }

	public void finishActivity()
	{
		SnwNdkLog.d("[Nozon]: finishActivity");
		finish();
	}

	/**
	 * Static with a weak reference, so the task does not keep a finished activity alive.
	 */
	static class CloseTransactionAsyncTask extends AsyncTask<Void, Void, Void>
	{
		WeakReference<SnwNdkPaymentNoWebViewActivity> activityWeakReference;

		public CloseTransactionAsyncTask(SnwNdkPaymentNoWebViewActivity activity)
		{
			activityWeakReference = new WeakReference<SnwNdkPaymentNoWebViewActivity>(activity);
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			SnwNdkLog.d("[Nozon]: doInBackground");

			SnwNdkPaymentNoWebViewActivity activity = activityWeakReference.get();

			final String transactionId = SnwNdkValue.getInstance().getTransactionId();
			// Blocking native call whose int result is compared with HTTP status codes below.
			int result = activity.closeTransaction(transactionId);

			SnwNdkLog.d("[Nozon]: transactionId : " + transactionId);
			SnwNdkLog.d("[Nozon]: isRecovery : " + activity.isRecovery);
			SnwNdkLog.d("[Nozon]: result : " + result);

			// In recovery the result is only logged, and onPostExecute neither succeeds nor fails
			// the payment.
			if(activity.isRecovery)
			{
				return null;
			}

			// CloseTransactionの結果を格納
			if (HttpURLConnection.HTTP_CREATED == result)
			{
				activity.isPaymentFinished = true;
			}
			else
			{
				// エラー処理
				activity.FailurePayment(result, "close transaction failed");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void resultObj)
		{
			SnwNdkLog.d("[Nozon]: onPostExecute");

			SnwNdkPaymentNoWebViewActivity activity = activityWeakReference.get();
			// Runs on the UI thread after doInBackground, and reports success only when the flag
			// was set there or arrived via the intent.
			if (activity.isPaymentFinished)
			{
				SnwNdkLog.d("[Nozon]: isPaymentFinished");
				activity.SuccessPayment();
			}
			else if (activity.isRecovery)
			{
				SnwNdkLog.d("[Nozon]: isRecovery");
			}
		}
	}

	/**
	* Checkreceiptに投げる
	* 
	* @param purchaseData 購入情報
	*/
	private void callCheckReceiptForNative(SnwPurchase.PurchaseData purchaseData)
	{
		SnwNdkLog.d("[Nozon]: callCheckReceiptForNative");
		SnwNdkLog.d("[Nozon]: purchaseData: " + purchaseData.toString());

		String strPackageName = getPackageName();
		String productID = purchaseData.GetProductId();
		// Kept in the field so consumePurchase can consume this purchase later.
		purchaseToken = purchaseData.GetPurchaseToken();

		SnwNdkLog.d("[Nozon]: packageName: " + strPackageName + ", productId: " + productID + ", purchaseToken: " + purchaseToken);

		// 商品購入の完了
		SnwNdkLog.d("[Nozon]: finished purchase item...");

		String extraData1 = purchaseData.GetExtraData1();
		// The extra data set in purchase() carries the transaction id, including a generated
		// "coin_" id.
		String transactionId = extraData1;

		// Stored so the close task can read the same id through SnwNdkValue.
		SnwNdkValue.getInstance().storeTransactionId(transactionId);

		SnwNdkLog.d("[Nozon]: transactionId: " + transactionId);

		// Nativeに投げる
		SnwNdkLog.d("[Nozon]: checkReceipt To Native");
		if (isRecovery)
		{
			checkReceiptForRestore(SnwNdkPaymentNoWebViewActivity.this, strPackageName, productID, purchaseToken, transactionId);
		}
		else
		{
			this.checkReceipt(SnwNdkPaymentNoWebViewActivity.this, strPackageName, productID, purchaseToken, transactionId);
		}
	}

	/**
	* 購入開始
	* 
	* @productId 商品コード
	*/
	private void purchase(String strProductID, String transactionId)
	{
		SnwNdkLog.d("[Nozon]: purchase");
		SnwNdkLog.d("[Nozon]: productId: " + strProductID + ", transactionId: " + transactionId);
		SnwNdkLog.d("[Nozon]: purchase sequence started");

		if (null == snwPurchase)
		{
			SnwNdkLog.d("[Nozon]: snwPurchase is null");
			FailurePayment(999, "error billing client is null.");
			return ;
		}
		// Both flags must be true; limitPendingUser comes from the intent and isPendingItemExists
		// from checkPendingItems.
		if (true == limitPendingUser && true == this.isPendingItemExists)
		{
			SnwNdkLog.d("[Nozon]: pending items remain.");
			FailurePayment(11, "pending items remain.");
			return ;
		}

		// A missing id gets "coin_" plus a random UUID, which SnwNdkPayment later treats as a coin
		// purchase.
		if (transactionId == null)
		{
			// Coinの1回目の購入
			transactionId = "coin_".concat(UUID.randomUUID().toString());
		}

		// 購入を依頼する
		snwPurchase.Purchase(strProductID, false, transactionId, null, new SnwPurchase.PurchaseListener() {
			@Override
			public void onPurchased(final SnwPurchase.Result retCode, final SnwPurchase.PurchaseData purchaseData)
			{
				// The result is moved to the UI thread before the native calls and before finish()
				// runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if (retCode == SnwPurchase.Result.Success)
						{
							SnwNdkLog.d("[Nozon]: onSnwPurchasePurchase succeeded.");
							callCheckReceiptForNative(purchaseData);
						}
						else
						{
							// Maps billing results onto the failure codes reported to native code.
							if (retCode == SnwPurchase.Result.Error_PurchaseCancelled)
							{
								SnwNdkLog.d("[Nozon]: onSnwPurchasePurchase canceled by user.");
								FailurePayment(0, "canceled by user.");
							}
							else if (retCode == SnwPurchase.Result.Error_PurchaseItemUnavailable)
							{
								SnwNdkLog.d("[Nozon]: onSnwPurchasePurchase item is unavailable.");
								FailurePayment(1, "item is unavailable.");
							}
							else if (retCode == SnwPurchase.Result.Error_PurchasePending)
							{
								SnwNdkLog.d("[Nozon]: onSnwPurchasePurchase purchase is pending.");
								FailurePayment(10, "purchase is pending.");
							}
							else
							{
								SnwNdkLog.d("[Nozon]: onSnwPurchasePurchase error. code = " + retCode.name());
								FailurePayment(999, "in app billing purchase error.");
							}
						}
					}
				});
			}
		});
	}

	private void startBilling()
	{
		SnwNdkLog.d("[Nozon]: startBilling");

		// Read again from the intent, overwriting the value set in onCreate.
		paymentType = getIntent().getIntExtra("paymentType", -1);

		SnwNdkLog.d("[Nozon]: paymentType: " + paymentType);

		String transactionId = getIntent().getStringExtra("transactionId");
		// May store null when the intent has no transactionId.
		SnwNdkValue.getInstance().storeTransactionId(transactionId);

		SnwNdkLog.d("[Nozon]: transactionId: " + transactionId);

		// Any purchase started from here takes the normal receipt path, not the restore path.
		isRecovery = false;
		purchase(getIntent().getStringExtra("productId"), transactionId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		SnwNdkLog.d("[Nozon]: onCreate");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		this.paymentType = intent.getIntExtra("paymentType", -1);
		this.isPaymentFinished = intent.getBooleanExtra("isPaymentFinished", false);
		// False unless the caller passed it; SnwNdkPayment always sets it.
		this.limitPendingUser = intent.getBooleanExtra("limitPendingUser", false);

		SnwNdkLog.d("[Nozon]: paymentType: " + paymentType + ", isPaymentFinished: " + isPaymentFinished);

		// Starts the asynchronous chain that leads to purchase(); onCreate itself does no billing.
		preparationBilling();
	}

	@Override
	protected void onDestroy()
	{
		SnwNdkLog.d("[Nozon]: onDestroy");
		// Releases the billing connection whichever path ended the activity.
		if (null != snwPurchase)
		{
			// SnwPurchase終了
			this.snwPurchase.Terminate();
			this.snwPurchase = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		SnwNdkLog.d("[Nozon]: onPause");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		SnwNdkLog.d("[Nozon]: onResume");
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		SnwNdkLog.d("[Nozon]: onStart");
		super.onStart();
	}

	public void preparationBilling()
	{
		SnwNdkLog.d("[Nozon]: preparationBilling");
		// Cleared before any query so stale results do not block a new purchase.
		this.isPendingItemExists = false;

		// SnwPurchase準備
		if ((snwPurchase == null))
		{
			// With a null auth code no wrapper is created and no purchase starts, so the activity
			// stays open with nothing running.
			String currentUserID = SnwNdkValue.getInstance().getAuthCode();
			// Authcodeが取得できていない場合、IAPの処理をしない
			if (currentUserID != null)
			{
				SnwNdkLog.d("[Nozon]: Initialize snwPurchase");
				snwPurchase = new SnwPurchase(this);
				this.snwPurchase.Initialize(new SnwPurchase.InitializeListener() {
					@Override
					public void onInitialized(SnwPurchase.Result result)
					{
						if (result == SnwPurchase.Result.Success)
						{
							SnwNdkLog.d("[Nozon]: SnwPurchase initialize succeeded.");
							checkPendingItems();
						}
						else
						{
							// Initialize failure starts no purchase and reports nothing to native
							// code.
							SnwNdkLog.d("[Nozon]: SnwPurchase initialize failed.");
						}
					}

					@Override
					public void onConnectionError(SnwPurchase.Result result)
					{
						if (result == SnwPurchase.Result.Error_Disconnected)
						{
							// 切断が検出されたのでリコネクト
							billingConnectionRetryCount = 0;
							snwPurchase.Reconnect();
						}
						else if (result == SnwPurchase.Result.Error_ReconnectFailed)
						{
							// リコネクトに失敗。上限回数までリトライ
							billingConnectionRetryCount++;
							// Same limit as SnwNdkPayment: after a disconnect there are up to 4
							// reconnect attempts, and the 4th failure stops without notifying
							// native code.
							if (billingConnectionRetryCount > BILLING_CONNECTION_RETRY_COUNT_MAX)
							{
								SnwNdkLog.d("[Nozon]: SnwPurchase connection failed : retry count over.");
							}
							else
							{
								snwPurchase.Reconnect();
							}
						}
						else
						{
							SnwNdkLog.d("[Nozon]: SnwPurchase connection error occurred : " + result.name());
						}
					}
				});
			}
		}
	}

	/**
	 * Native entry points: receipt checks, payment outcome callbacks, and the close call returning
	 * an HTTP status.
	 */
	public native void checkReceipt(Activity activity, String packageName, String productId, String purchaseToken, String transactionId);
	public native void checkReceiptForRestore(Activity activity, String packageName, String productId, String purchaseToken, String transactionId);
	public native void onFailurePayment(int errorCode, String errorMessage);
	public native void onSuccessPayment();
	public native int closeTransaction(String transactionID);
}
