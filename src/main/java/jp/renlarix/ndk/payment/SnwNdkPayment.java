/*
 * Restores unfinished in-app purchases and opens the payment screens for native code.
 * checkOwnedItemsForRestore creates and initializes a SnwPurchase on first use, then queries
 * unconsumed purchases into a static list. Each call hands the head entry to restorePurchase,
 * which sends item purchases to the native receipt check and ends the restore on a coin entry. The
 * snwPurchase field is shared by the restore path and consumeItem, and each of them terminates it
 * and sets it to null once its callback completes. startView and startPaymentNoWebViewActivity
 * build an Intent and start the activity on the UI thread.
 */
package jp.renlarix.ndk.payment;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Locale;

import jp.renlarix.ndk.SnwNdkNativeConnector;
import jp.renlarix.ndk.common.SnwNdkLog;
import jp.renlarix.ndk.webview.SnwNdkView;

/**
 * 決済
 *
 */
public class SnwNdkPayment extends SnwNdkView
{
	/**
	 * Common-setting key read by finishPurchaseCoin to find the coin selection page.
	 */
	public static final String COMMON_SETTING_COIN_SELECT_URL = "coin_select_url";

	// Billing
	private Activity activity = null;
	/**
	 * Created lazily by checkOwnedItemsForRestore or consumeItem; set back to null after the query
	 * or consume callback, so the next call builds a fresh instance.
	 */
	private SnwPurchase snwPurchase = null;
	/**
	 * Static, so the restore queue outlives this object. Null means not yet queried, and non-null
	 * means a restore is in progress; entries are taken from index 0.
	 */
	private static List<SnwPurchase.PurchaseData> unconsumedDataList = null;
	/**
	 * Counts consecutive reconnect failures; Error_Disconnected resets it to 0.
	 */
	private int billingConnectionRetryCount = 0;
	private static final int BILLING_CONNECTION_RETRY_COUNT_MAX = 3;

	public SnwNdkPayment(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * The purchase's extra data arrives here as transactionId and is passed on to the native
	 * receipt check.
	 */
	private void finishPurchaseItemByBilling(final String packageName, final String productId, final String purchaseToken, final String transactionId)
	{
		checkReceiptForRestore(packageName, productId, purchaseToken, transactionId);
	}

	/**
	 * Ends the native restore first, then opens the coin page only when the setting is non-null
	 * and non-empty, using paymentType 99 like startView(url).
	 */
	private void finishPurchaseCoin()
	{
		afterRestoreProcess();

		String coinSelectUrl = SnwNdkNativeConnector.getInstance().getFirstCommonSetting(COMMON_SETTING_COIN_SELECT_URL);

		if (coinSelectUrl != null && !coinSelectUrl.isEmpty())
		{
			int paymentType = 99;
			Intent intent = new Intent(this.activity, SnwNdkPaymentActivity.class);
			intent.putExtra("url", coinSelectUrl);
			intent.putExtra("paymentType", paymentType);
			this.activity.startActivity(intent);
		}
	}

	/**
	 * Listener callbacks can come from another thread, so the native afterRestoreProcess call is
	 * posted to the UI thread.
	 */
	private void afterRestoreProcessByUiThread()
	{
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				afterRestoreProcess();
			}
		});
	}

	/**
	 * afterRestoreProcess is true on the restore path, so giving up also ends the native restore;
	 * consumeItem passes false and just stops.
	 */
	private void handleConnectionError(final SnwPurchase.Result result, final boolean afterRestoreProcess)
	{
		if (result == SnwPurchase.Result.Error_Disconnected)
		{
			// 切断が検出されたのでリコネクト
			this.billingConnectionRetryCount = 0;
			this.snwPurchase.Reconnect();
		}
		else if (result == SnwPurchase.Result.Error_ReconnectFailed)
		{
			// リコネクトに失敗。上限回数までリトライ
			this.billingConnectionRetryCount++;
			// Trace: a disconnect resets to 0 and reconnects, then failures raise the count to 1,
			// 2 and 3 with a retry each, and the 4th failure exceeds 3 and stops. That is 4
			// reconnect attempts in all.
			if (this.billingConnectionRetryCount > BILLING_CONNECTION_RETRY_COUNT_MAX)
			{
				SnwNdkLog.d("SnwNdkPayment: SnwPurchase connection failed : retry count over.");
				if (afterRestoreProcess)
				{
					afterRestoreProcessByUiThread();
				}
			}
			else
			{
				this.snwPurchase.Reconnect();
			}
		}
		else
		{
			// Any other result is not retried.
			SnwNdkLog.d("SnwNdkPayment: SnwPurchase connection error occurred : " + result.name());

			if (afterRestoreProcess)
			{
				afterRestoreProcessByUiThread();
			}
		}
	}

	/**
	 * Empty extra data or a "coin_" prefix (purchase() generates "coin_" + UUID) marks a coin
	 * purchase; anything else is treated as a transaction id.
	 */
	private void restorePurchase(SnwPurchase.PurchaseData purchaseData)
	{
		String extraData = purchaseData.GetExtraData1();

		if (extraData.isEmpty() || extraData.startsWith("coin_") == true)
		{
			// Coin
			SnwNdkLog.d("SnwNdkPayment: paymentType : coin");
			// Dropping the list discards any remaining entries, so a coin entry ends the restore
			// and the next call queries again.
			SnwNdkPayment.unconsumedDataList = null;
			finishPurchaseCoin();
		}
		else
		{
			// Item by billing
			SnwNdkLog.d("SnwNdkPayment: paymentType : item by billing");

			SnwNdkLog.d("SnwNdkPayment: data : " + purchaseData.toString());
			String product_id = purchaseData.GetProductId();
			finishPurchaseItemByBilling(this.activity.getPackageName(), product_id, purchaseData.GetPurchaseToken(), extraData);
		}
	}

	/**
	 * Call repeatedly; each call processes one unconsumed purchase, or finishes via
	 * afterRestoreProcess when none remain.
	 */
	public void checkOwnedItemsForRestore()
	{
		// Defined first so both the initialize callback and the already-initialized path run the
		// same query.
		final Runnable checkOwnedItemsRunnable = new Runnable() {
			@Override
			public void run()
			{
				if (SnwNdkPayment.this.snwPurchase == null)
				{
					// SnwPurchaseが初期化されていないため処理終了
					SnwNdkLog.d("SnwNdkPayment: snwPurchase is not initialized.");
					afterRestoreProcessByUiThread();
					return;
				}

				SnwNdkPayment.this.snwPurchase.QueryUnconsumedFromCache(false, new SnwPurchase.QueryUnconsumedListener() {
					@Override
					public void onQueriedUnconsumed(SnwPurchase.Result result, List<SnwPurchase.PurchaseData> unconsumedList, List<SnwPurchase.PurchaseData> pendingList)
					{
						// SnwPurchase終了
						SnwNdkPayment.this.snwPurchase.Terminate();
						// The wrapper is terminated before the result is examined, so it is
						// released on success and on failure alike.
						SnwNdkPayment.this.snwPurchase = null;

						if (result == SnwPurchase.Result.Success)
						{
							SnwNdkPayment.unconsumedDataList = unconsumedList;
							// UIスレッドで実行するためrunnableを使う
							SnwNdkPayment.this.activity.runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									// An empty or null result ends the restore immediately.
									if (unconsumedDataList == null || unconsumedDataList.size() == 0)
									{
										// 未消費アイテムなし。処理終了
										SnwNdkLog.d("SnwNdkPayment: unconsumed item was not found.");
										afterRestoreProcess();
										return;
									}

									// 未消費アイテムあり。復旧処理継続
									SnwNdkLog.d("SnwNdkPayment: unconsumed item was found. continue to finish purchasing.");
									// Removing the head before dispatching means a later call
									// continues with the next entry.
									SnwPurchase.PurchaseData data = unconsumedDataList.get(0);
									unconsumedDataList.remove(0);
									restorePurchase(data);
								}
							});
						}
						else
						{
							// 取得に失敗。処理終了
							SnwNdkLog.d("SnwNdkPayment: snwPurchase.QueryUnconsumedFromCache failed. errorCode = " + result.name());
							afterRestoreProcessByUiThread();
						}
					}
				});
			}
		};

		// Only the first call, or the first after the queue is cleared, goes to the billing
		// service; later calls use the cached list.
		if (unconsumedDataList == null)
		{
			// 未消費アイテムを取得していないので取得する
			if (this.snwPurchase == null)
			{
				// A query that is already running still holds a non-null snwPurchase, so this
				// branch runs the query on it directly instead of creating another instance.
				this.snwPurchase = new SnwPurchase(this.activity);
				this.snwPurchase.Initialize(new SnwPurchase.InitializeListener() {
					@Override
					public void onInitialized(SnwPurchase.Result result)
					{
						if (result == SnwPurchase.Result.Success)
						{
							SnwNdkLog.d("SnwNdkPayment#checkOwnedItemsForRestore: SnwPurchase initialize succeeded.");
							checkOwnedItemsRunnable.run();
						}
						else
						{
							SnwNdkLog.d("SnwNdkPayment#checkOwnedItemsForRestore: SnwPurchase initialize failed.");
							afterRestoreProcessByUiThread();
						}
					}

					@Override
					public void onConnectionError(SnwPurchase.Result result)
					{
						handleConnectionError(result, true);
					}
				});
			}
			else
			{
				checkOwnedItemsRunnable.run();
			}
		}
		else
		{
			// Continues with the cached queue without touching snwPurchase.
			if (unconsumedDataList.size() > 0)
			{
				// 復旧処理継続
				SnwPurchase.PurchaseData data = unconsumedDataList.get(0);
				unconsumedDataList.remove(0);
				restorePurchase(data);
			}
			else
			{
				// 処理終了
				unconsumedDataList = null;
				// Reached after the last entry is consumed; resetting to null above makes the next
				// restore query the service again.
				afterRestoreProcess();
			}
		}
	}

	/**
	 * Consumes one purchase by token, first initializing SnwPurchase if no instance is held.
	 */
	public void consumeItem(final String purchaseToken)
	{
		final Runnable consumeItemRunnable = new SnwNdkPayment.ConsumeItemRunnable(purchaseToken);

		if (this.snwPurchase == null)
		{
			this.snwPurchase = new SnwPurchase(this.activity);
			this.snwPurchase.Initialize(new SnwPurchase.InitializeListener() {
				@Override
				public void onInitialized(SnwPurchase.Result result)
				{
					if (result == SnwPurchase.Result.Success)
					{
						SnwNdkLog.d("SnwNdkPayment#consumeItem: SnwPurchase initialize succeeded.");
						consumeItemRunnable.run();
					}
					else
					{
						// Initialize failure ends here, with no retry and no native callback.
						SnwNdkLog.d("SnwNdkPayment#consumeItem: SnwPurchase initialize failed.");
					}
				}

				@Override
				public void onConnectionError(SnwPurchase.Result result)
				{
					handleConnectionError(result, false);
				}
			});
		}
		else
		{
			consumeItemRunnable.run();
		}
	}

	/**
	 * Inner class, so run() reads the outer snwPurchase at run time rather than when constructed.
	 */
	class ConsumeItemRunnable implements Runnable
	{
		private String purchaseToken;

		ConsumeItemRunnable(final String purchaseToken)
		{
			this.purchaseToken = purchaseToken;
		}

		@Override
		public void run()
		{
			// Covers the case where another callback has already terminated and cleared the shared
			// instance.
			if (SnwNdkPayment.this.snwPurchase == null)
			{
				// SnwPurchaseが初期化されていないため処理終了
				SnwNdkLog.d("SnwNdkPayment#consumeItem : snwPurchase is not initialized.");
				return;
			}

			String debugHeader = "SnwNdkPayment#consumeItem";
			SnwNdkLog.d(debugHeader);

			SnwNdkPayment.this.snwPurchase.Consume(this.purchaseToken, false, new SnwPurchase.ConsumeListener() {
				@Override
				public void onConsumed(SnwPurchase.Result result, String purchaseToken)
				{

					if (result == SnwPurchase.Result.Success)
					{
						SnwNdkLog.d("SnwNdkPayment: snwPurchase.Consume succeeded. token = " + purchaseToken);
					}
					else
					{
						SnwNdkLog.d("SnwNdkPayment: snwPurchase.Consume failed. token = " + purchaseToken + ", errorCode=" + result.name());
					}
					// SnwPurchase終了
					SnwNdkPayment.this.snwPurchase.Terminate();
					// Released regardless of the consume result.
					SnwNdkPayment.this.snwPurchase = null;
				}
			});
		}
	}

	public void startPaymentNoWebViewActivity(String transactionId, int paymentType, String productId, boolean limitPendingUser)
	{
		SnwNdkLog.d("[Nozon]: startPaymentNoWebViewActivity");
		SnwNdkLog.d("[Nozon]: activity: " + activity);
		SnwNdkLog.d("[Nozon]: transactionId: " + transactionId + ", paymentType: " + paymentType + ", productId: " + productId);

		final Intent intent = new Intent(activity, SnwNdkPaymentNoWebViewActivity.class);

		// An empty or null id is left out, so the activity reads null and purchase() generates a
		// "coin_" id.
		if (transactionId != null && transactionId.length() > 0)
		{
			intent.putExtra("transactionId", transactionId);
		}
		intent.putExtra("productId", productId);

		intent.putExtra("paymentType", paymentType);
		intent.putExtra("limitPendingUser", limitPendingUser);

		SnwNdkLog.d("[Nozon]: startActivity");
		// Starts directly when already on the main thread; otherwise it posts to the UI thread.
		if (Thread.currentThread().equals(activity.getMainLooper().getThread())) {
			activity.startActivity(intent);
		} else {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					SnwNdkPayment.this.activity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Plain page: no transaction, paymentType 99, no product and no pending limit.
	 */
	public void startView(String url)
	{
		this.startView(url, null, 99, null, false);
	}

	public void startView(String url, String transactionId, int paymentType, String productId, boolean limitPendingUser)
	{
		SnwNdkLog.d("startView with url: " + url + ", paymentType: " + paymentType);
		final Intent intent = new Intent(this.activity, SnwNdkPaymentActivity.class);

		if (transactionId != null && transactionId.length() > 0)
		{
			intent.putExtra("transactionId", transactionId);

			// productId is only sent for paymentType 0, and only when a transaction id is present.
			if (paymentType == 0)
			{
				intent.putExtra("productId", productId);
			}
			// Appends with "?", so url must not carry its own query. For example, id "abc" and
			// type 1 add "?transaction_id=abc&currency_type=1".
			url += String.format(Locale.getDefault(), "?transaction_id=%s&currency_type=%d", transactionId, paymentType);
		}

		intent.putExtra("url", url);
		intent.putExtra("paymentType", paymentType);
		intent.putExtra("limitPendingUser", limitPendingUser);

		if (Thread.currentThread().equals(this.activity.getMainLooper().getThread()))
		{
			this.activity.startActivity(intent);
		}
		else
		{
			this.activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					SnwNdkPayment.this.activity.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Native hooks; afterRestoreProcess marks the end of each restore path above.
	 */
	public native void checkReceiptForRestore(final String packageName, final String productId, final String purchaseToken, final String transactionId);
	public native void afterRestoreProcess();
}
