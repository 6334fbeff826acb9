package jp.renlarix.ndk.payment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.renlarix.ndk.SnwNdkNativeConnector;
import jp.renlarix.ndk.SnwNdkValue;
import jp.renlarix.ndk.common.SnwNdkLog;
import jp.renlarix.ndk.webview.SnwNdkViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SnwNdkPaymentActivity extends SnwNdkViewActivity {

    /**
     * URL prefixes the page navigates to as signals; handleUrl matches them with startsWith, so
     * query parameters such as cancel or item_id may follow.
     */
    private static final String APP_COIN_SELECT_CALLBACK    = "app://coin_select_callback";
    private static final String APP_COIN_COMPLETE_CALLBACK  = "app://coin_complete_callback";
    private static final String APP_ITEM_CONFIRM_CALLBACK   = "app://item_confirm_callback";
    private static final String APP_ITEM_COMPLETE_CALLBACK  = "app://item_complete_callback";

    public static final String INTENT_KEY_PRODUCT_ID      = "productId";
    public static final String INTENT_KEY_PAYMENT_TYPE    = "paymentType";
    public static final String INTENT_KEY_PAYMENT_FINISHED = "isPaymentFinished";
    public static final String INTENT_KEY_TRANSACTION_ID = "transactionId";
    public static final String INTENT_KEY_LIMIT_PENDING_USER = "limitPendingUser";
    public static final String PAYLOAD_PREFIX_COIN = "coin_";

    /**
     * Payment type codes carried in the intent extra and held in paymentType; -1 (set in onCreate
     * when the extra is absent) means no type was given.
     */
    public static final int INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_APP_BILLING = 0;
    public static final int INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_COIN = 10;
    public static final int INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_POINT = 20;
    public static final int INTENT_VALUE_PAYMENT_TYPE_COIN = 99;
    public static final int INTENT_VALUE_PAYMENT_TYPE_UNCONSUMED = 999;

    /**
     * Reconnect attempts allowed after consecutive Error_ReconnectFailed results before giving up.
     */
    private static final int BILLING_CONNECTION_RETRY_COUNT_MAX = 3;

    public static final String COMMON_SETTING_COIN_COMPLETE_URL = "coin_complete_url";

    public static final String COMMON_SETTING_ITEM_COMPLETE_URL = "item_complete_url";

    protected static final String KEY_CANCEL = "cancel";

    protected static final String KEY_APPLICATION_ID = "appid";

    /**
     * Billing client, created lazily in onPageFinished and terminated in onDestroy; purchase fails
     * at once while it is still null.
     */
    private SnwPurchase snwPurchase = null;
    private int billingConnectionRetryCount = 0;
    private List<SnwPurchase.PurchaseData> unconsumedDataList = null;
    /**
     * Set only by checkPendingItems; together with limitPendingUser it blocks new purchases while
     * unconsumed items exist.
     */
    private boolean isPendingItemExists = false;

    private SnwNdkPaymentViewClient paymentViewClient = new SnwNdkPaymentViewClient();

    private boolean firstLoadFlg = true;
    /**
     * Starts from the intent extra, but handleUrl reloads it on each coin-select or item-confirm
     * callback, so it reflects the flow the page last started.
     */
    private int paymentType;
    private boolean isThroughMypage;
    private boolean isPaymentFinished = false;
    /**
     * True once a result (failure or error) has already been sent to native code, so
     * callWebViewCloseCallback must not send a second one.
     */
    private boolean isNotified = false;
    /**
     * Set when a page finishes loading after isPaymentFinished; decides between onSuccessPayment
     * and onFailurePayment on close.
     */
    private boolean isPaymentCompleted;
    private boolean limitPendingUser = false;

    public static final String KEY_TRANSACTION_ID_FOR_WEB_PARAM = "transaction_id";
    private static final String KEY_PURCHASE_TOKEN_FOR_WEB_PARAM = "token";

    private static final String KEY_ITEM_ID = "item_id";

    private static final String KEY_ORDER_ID = "orderId";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PURCHASE_TIME = "purchaseTime";
    private static final String KEY_PURCHASE_STATE = "purchaseState";
    static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

    protected static final String KEY_RECEIPT_DATA = "receipt_data";
    private static final String KEY_PURCHASE_TOKEN = "purchaseToken";

    public static final String KEY_CHECK_RESULT = "check_result";
    public static final String VALUE_CHECK_RESULT_OK = "OK";
    private static final String VALUE_CHECK_RESULT_NG = "NG";

    public static final int STATUS_USER_CANCEL = 0;
    public static final int STATUS_ITEM_UNAVAILABLE = 1;
    public static final int STATUS_PENDING_PURCHASE = 10;
    public static final int STATUS_PENDING_ITEMS_REMAIN = 11;

    public static final int STATUS_REQUIRED_CHECK = 99;
    public static final int STATUS_UNKNOWN = 999;

    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_SERVICE_UNAVAILABLE = 2;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Token of the last finished purchase, kept until consumePurchase issues the consume and
     * clears it.
     */
    private String purchaseToken = null;


    private boolean isRecovery = false;

    /**
     * While true, handleUrl swallows every navigation so the page cannot start a second purchase
     * during one in progress.
     */
    private boolean untouchableFlg = false;


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // A missing extra yields -1, which the coin-select handler later treats as a purchase
        // started from the user's page (isThroughMypage).
        paymentType = intent.getIntExtra(SnwNdkPaymentActivity.INTENT_KEY_PAYMENT_TYPE, -1);
        isThroughMypage = false;
        isPaymentFinished = intent.getBooleanExtra(SnwNdkPaymentActivity.INTENT_KEY_PAYMENT_FINISHED, false);
        isPaymentCompleted = false;
        limitPendingUser = intent.getBooleanExtra(INTENT_KEY_LIMIT_PENDING_USER, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from another activity, such as the billing sheet, unlocks the page so it
        // accepts taps again.
        super.onActivityResult(requestCode, resultCode, data);
        untouchableFlg = false;
    }

    @Override
    protected void onDestroy() {
        // Release the billing connection and drop the reference so no later callback uses a
        // terminated client.
        if (snwPurchase != null) {
            snwPurchase.Terminate();
            snwPurchase = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart(){
        super.onStart();

        // onCreate read these from the intent; a restart (after the purchase sheet) keeps what the page set.
        SnwNdkLog.d("paymentType : " + paymentType);
    }

    public void checkPendingItems(){
        // Reads unconsumed purchases from the client's cache; only a Success result updates the
        // flag.
        snwPurchase.QueryUnconsumedFromCache( false, new SnwPurchase.QueryUnconsumedListener(){
            @Override
            public void onQueriedUnconsumed(SnwPurchase.Result retCode, List<SnwPurchase.PurchaseData> purchaseList, List<SnwPurchase.PurchaseData> unconsumedList){

                // Any non-empty unconsumed list counts as pending, e.g. one leftover purchase
                // makes isPendingItemExists true.
                if( retCode == SnwPurchase.Result.Success ) {
                    if (unconsumedList != null && unconsumedList.size() > 0 ) {
                        isPendingItemExists = true;
                    } else {
                        isPendingItemExists = false;
                    }
                    SnwNdkLog.d("SnwNdkPaymentActivity: pending items = " + (isPendingItemExists ? "found." : "not found."));
                } else {
                    // On failure the flag keeps its previous value, which is false unless an
                    // earlier query found items.
                    SnwNdkLog.d("SnwNdkPaymentActivity: query unconsumed item failed. errorCode = " + retCode.name());
                    SnwNdkLog.d("SnwNdkPaymentActivity: isPendingItemExists is set [false].");
                }
            }
        } );
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupWebView() {
        SnwNdkLog.d("setupWebView for PaymentView");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.clearCache(false);
        setWebViewChromeClient(webView);
        setContentView(webView);

        // WebViewClientを設定
        // 信頼済みドメインの場合のみ、独自のWebViewClientを設定する。
        boolean isForceUntrustedDomain
                = getIntent().getBooleanExtra("isForceUntrustedDomain", false);
        // The decision uses the intent's "url" extra, not the page actually loaded later.
        boolean isTrustedDomain =
                SnwNdkViewActivity.isTrustedDomain(getIntent().getExtras().getString("url"));
        if (!isForceUntrustedDomain && isTrustedDomain) {
            webView.setWebViewClient(paymentViewClient);
            trustedActivity = this;
        } else {
            webView.setWebViewClient(untrustedClient);
            untrustedActivity = this;
            if(!isTrustedDomain) {
                getIntent().putExtra("isForceUntrustedDomain", false);
            }
        }
    }

    protected class SnwNdkPaymentViewClient extends SnwNdkViewActivity.SnwNdkWebViewClient {

        protected SnwNdkPaymentViewClient()
        {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SnwNdkLog.d("onPageStarted : " + url );
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SnwNdkLog.d("onPageFinished : " + url );

            // Create the billing client once, only after an auth code exists and only on a trusted
            // URL; later page loads skip this because snwPurchase is no longer null.
            if( snwPurchase == null && SnwNdkValue.getInstance().getAuthCode() != null
                    && isTrustedDomain(url) ) {
                snwPurchase = new SnwPurchase(SnwNdkPaymentActivity.this);
                snwPurchase.Initialize(new SnwPurchase.InitializeListener(){
                    @Override
                    public void onInitialized(SnwPurchase.Result retCode){
                        if( retCode == SnwPurchase.Result.Success ){
                            SnwNdkLog.d("SnwNdkPaymentActivity: SnwPurchase initialize succeeded.");
                            // Checking pending items right after a successful init lets purchase
                            // refuse new buys when limitPendingUser is set.
                            checkPendingItems();
                        } else {
                            SnwNdkLog.d("SnwNdkPaymentActivity: SnwPurchase initialize failed.");
                        }
                    }
                    @Override
                    public void onConnectionError(SnwPurchase.Result retCode){
                        // A fresh disconnect resets the counter; each failed reconnect adds one.
                        // With a maximum of 3, reconnects follow failures 1, 2 and 3, and the
                        // fourth failure (count 4) stops retrying.
                        if( retCode == SnwPurchase.Result.Error_Disconnected ){
                            billingConnectionRetryCount = 0;
                            snwPurchase.Reconnect();
                        } else if ( retCode == SnwPurchase.Result.Error_ReconnectFailed ){
                            billingConnectionRetryCount++;
                            if( billingConnectionRetryCount > BILLING_CONNECTION_RETRY_COUNT_MAX ){
                                SnwNdkLog.d("SnwNdkPayment: SnwPurchase connection failed : retry count over." );
                            } else {
                                snwPurchase.Reconnect();
                            }
                        } else {
                            // Unknown Error
                            SnwNdkLog.d("SnwNdkPayment: SnwPurchase connection error occurred : " + retCode.name() );
                        }
                    }
                } );
            }

            dismissProgressDialog();


            // A page loading after the payment finished is treated as the completion page: the
            // payment counts as done and the page is unlocked.
            if(isPaymentFinished) {
                SnwNdkLog.d("loading page after payment finished.");
                isPaymentCompleted = true;
                // 消費処理を行う
                if( paymentType != INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_APP_BILLING ) {
                    if (purchaseToken != null) {
                        consumePurchase();
                    }
                }
                untouchableFlg = false;
            } else if (paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_COIN) {
                if (purchaseToken != null) {
                    SnwNdkLog.d("loading page after payment finished.");
                    consumePurchase();
                    untouchableFlg = false;
                }
            }
        }

        @Override
        // APIレベル22までのOS用
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            SnwNdkLog.d("############# SnwNdkPaymentActivity$WebViewClient#onReceivedError(BeforeM) #############");
            handleReceivedError(errorCode, description, failingUrl);
        }

        @Override
        // APIレベル23以上のOS用
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // メインフレームのエラーのみ処理する
            if (request.isForMainFrame()) {
                SnwNdkLog.d("############# SnwNdkPaymentActivity$WebViewClient#onReceivedError #############");
                int errorCode = error.getErrorCode();
                String description = error.getDescription().toString();
                String failingUrl = request.getUrl().toString();
                handleReceivedError(errorCode, description, failingUrl);
            }
        }

        @TargetApi(24)
        @Override
        // APIレベル24以上のOS用
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            SnwNdkLog.d("shouldOverrideUrlLoading url = " + url);
            if (handleUrl(view,url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        // APIレベル23までのOS用
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SnwNdkLog.d("shouldOverrideUrlLoading(BeforeN) url = " + url);
            if (handleUrl(view,url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Formats the error for the log, passes code and description to native code, marks the
         * result as reported so the close callback stays silent, then closes.
         */
        private void handleReceivedError(int errorCode, String description, String failingUrl) {
            String errorMsg = String.format (
                    Locale.getDefault(),
                    "errorCode : %d\ndescription : %s\nfailingUrl : %s",
                    errorCode, description, failingUrl
            );
            SnwNdkLog.d(errorMsg);
            SnwNdkNativeConnector.getInstance().callWebViewErrorCallback(errorCode, description );
            isNotified = true;
            finishWebView();
        }

        private boolean handleUrl(WebView view, String url) {
            if( untouchableFlg == true ) {
                // ユーザー操作を受け付けない。
                SnwNdkLog.d("untouchable mode.");
                return true;
            } else if (url.startsWith(APP_COIN_SELECT_CALLBACK)) {
                Uri rootUri = Uri.parse(url);
                // Any cancel parameter, whatever its value, closes the view without reporting
                // here; callWebViewCloseCallback then reports a user cancel.
                if (rootUri.getQueryParameter(KEY_CANCEL) != null) {
                    finishWebView();
                    return true;
                }

                // paymentType未指定の場合はマイページ経由の購入とみなす
                if (paymentType == -1) {
                    isThroughMypage = true;
                }

                // Without the extra this becomes a coin purchase: opened with no type, paymentType
                // goes -1, then isThroughMypage true, then 99.
                paymentType = getIntent().getIntExtra(INTENT_KEY_PAYMENT_TYPE, INTENT_VALUE_PAYMENT_TYPE_COIN);

                isRecovery = false;

                // The item_id query parameter names the product to buy; a generated transaction id
                // is added inside purchase.
                final String productId = rootUri.getQueryParameter(KEY_ITEM_ID);
                purchase(productId, null);
                return true;
            } else if (url.startsWith(APP_COIN_COMPLETE_CALLBACK)) {
                return finishWebView();
            } else if (url.startsWith(APP_ITEM_CONFIRM_CALLBACK)) {
                Uri rootUri = Uri.parse(url);
                if (rootUri.getQueryParameter(KEY_CANCEL) != null) {
                    finishWebView();
                    return true;
                }

                // The item flow relies on the intent for both type and transaction id; the id is
                // stored so finishPurchaseItem can read it back from SnwNdkValue.
                paymentType = getIntent().getIntExtra(INTENT_KEY_PAYMENT_TYPE, -1);
                String transactionId = getIntent().getStringExtra(INTENT_KEY_TRANSACTION_ID);
                SnwNdkValue.getInstance().storeTransactionId(transactionId);

                isRecovery = false;
                // Coin-paid items need no billing purchase, only closing the transaction; item
                // billing starts a billing purchase keyed by the transaction id; other types do
                // nothing but still count as handled.
                if( paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_COIN ) {
                    finishPurchaseItem();
                } else if ( paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_APP_BILLING ) {
                    String productId = getIntent().getStringExtra(INTENT_KEY_PRODUCT_ID);

                    purchase(productId, transactionId );
                }
                return true;
            } else if (url.startsWith(APP_ITEM_COMPLETE_CALLBACK)) {
                finishWebView();
                return true;
            }
            return false;
        }
    }

    /**
     * Native callbacks that receive the payment result and perform transaction closing and receipt
     * checks.
     */
    public native void onSuccessPayment();

    public native void onFailurePayment(int code, String message);

    /**
     * Closes a transaction natively and returns a status code; finishPurchaseItem treats 201 as
     * success.
     */
    public native int closeTransaction(String parameters);

    public native void checkReceipt(
            Activity activity, String packageName, String productId,
            String token, String orderId);

    public native void checkReceiptForRestore(
            Activity activity, String packageName, String productId,
            String token, String orderId);

    /**
     * Sets the flag before closing so the close callback sees the caller's choice of whether a
     * result was already sent.
     */
    protected boolean finishWebView(boolean isNotified){
        this.isNotified = isNotified;
        return finishWebView();
    }
    @Override
    protected void callWebViewCloseCallback(){

        // A failure or error path has already called into native code, so a second report is
        // suppressed.
        if( isNotified ) {
            return;
        }

        if( paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_APP_BILLING
                || paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_COIN
                || paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_POINT
                || paymentType == INTENT_VALUE_PAYMENT_TYPE_COIN ) {

            SnwNdkLog.d("isPaymentCompleted : " + isPaymentCompleted);

            // Recovery runs and purchases started from the user's page use the base class's close
            // report instead of the payment result.
            if( isRecovery || isThroughMypage ){
                super.callWebViewCloseCallback();
            } else{
                // isPaymentCompleted is set only in onPageFinished after a finished payment;
                // closing in any other state counts as a user cancel.
                if( isPaymentCompleted ) {
                    onSuccessPayment();
                } else {
                    onFailurePayment(STATUS_USER_CANCEL, "canceled by user.");
                }
            }

            // Item purchases register options under their transaction id, so these are removed
            // once the view closes; plain coin purchases skip this.
            if( paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_APP_BILLING
                    || paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_POINT
                    || paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_COIN ) {
                String transactionId = getIntent().getStringExtra(SnwNdkPaymentActivity.INTENT_KEY_TRANSACTION_ID);
                SnwNdkValue.getInstance().removePaymentOptions(transactionId);
            }
        }
        else {
            super.callWebViewCloseCallback();
        }
    }

    /**
     * Closes the stored transaction off the UI thread, then shows the item completion page or
     * closes the view.
     */
    public void finishPurchaseItem() {

        SnwNdkLog.d("SnwNdkPaymentActivity#finishPurchaseItem start");
        String transactionId = SnwNdkValue.getInstance().getTransactionId();

        new FinishPurchaseItemTask(this, transactionId).execute();
    }

    /**
     * Holds the activity only weakly so a running task does not keep a destroyed activity in
     * memory.
     */
    private static class FinishPurchaseItemTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<SnwNdkPaymentActivity> contextRef;
        private String transactionId;

        FinishPurchaseItemTask(SnwNdkPaymentActivity activity, String transactionId) {
            contextRef = new WeakReference<>(activity);
            this.transactionId = transactionId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SnwNdkPaymentActivity activity = contextRef.get();
            SnwNdkLog.d("SnwNdkPaymentActivity#finishPurchaseItem transactionId : " + transactionId);
            // closeTransaction is a blocking native call, so it runs on the background thread; its
            // code decides the outcome.
            int result = activity.closeTransaction(transactionId);
            SnwNdkLog.d("SnwNdkPaymentActivity#finishPurchaseItem isRecovery : " + activity.isRecovery);
            if(activity.isRecovery) {
                return null;
            }

            // 201: トランザクションのクローズ成功
            if (201 == result) {
                // The flag makes onPostExecute load the completion page and lets the next
                // onPageFinished mark the payment completed.
                activity.isPaymentFinished = true;
            } else {
                activity.isNotified = true;
                // Any other code is passed through as the failure status, and isNotified stops the
                // close callback from reporting again.
                activity.onFailurePayment(result, "close transaction failed");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SnwNdkPaymentActivity activity = contextRef.get();
            // The activity may be gone by now; there is no page left to update.
            if (activity == null) {
                return;
            }

            // Runs on the UI thread, where webView may be used and the view may be closed.
            if (activity.isPaymentFinished) {
                String itemCompleteUrl =
                        SnwNdkNativeConnector.getInstance().getFirstCommonSetting(COMMON_SETTING_ITEM_COMPLETE_URL);
                if (itemCompleteUrl != null && !itemCompleteUrl.isEmpty()) {
                    // The transaction id is appended as a query string, e.g. a configured URL u
                    // with id T1 becomes u?transaction_id=T1.
                    String addParamStr = "?" + KEY_TRANSACTION_ID_FOR_WEB_PARAM + "=" + transactionId;
                    itemCompleteUrl += addParamStr;
                    activity.webView.loadUrl(itemCompleteUrl);
                } else {
                    // Without a configured completion URL the flow cannot continue, so failure 999
                    // is reported and the view closed.
                    activity.isNotified = true;
                    activity.onFailurePayment(999, "item confirm url is not found.");
                    activity.finishWebView();
                }
            } else {
                // In recovery nothing is closed here; otherwise a failed close ends the view after
                // the failure report.
                if(!activity.isRecovery) {
                    activity.finishWebView();
                }
            }
        }
    }


    public void consumePurchase(){

        // Null or empty tokens are ignored, so a page load with nothing to consume does nothing.
        if (purchaseToken != null && !purchaseToken.isEmpty() ) {

            if( snwPurchase != null ) {
                // The consume result is only logged; neither success nor failure changes any state
                // here.
                snwPurchase.Consume(purchaseToken, false, new SnwPurchase.ConsumeListener(){
                    @Override
                    public void onConsumed(SnwPurchase.Result retCode, String token) {

                        if (retCode == SnwPurchase.Result.Success) {
                            SnwNdkLog.d("SnwNdkPaymentActivity: snwPurchase.Consume succeeded. token = " + token);
                        } else {
                            SnwNdkLog.d("SnwNdkPaymentActivity: snwPurchase.Consume failed. token = " + token + ", errorCode=" + retCode.name());
                        }
                    }
                } );
                // The token is cleared right after the request is issued, whatever its result, so
                // a later page load cannot consume it twice.
                purchaseToken = null;
            } else {
                SnwNdkLog.d("SnwNdkPaymentActivity#consumePurchase failed. snwPurchase is null.");
                purchaseToken = null;
            }
        }
    }

    /**
     * Starts a billing purchase for productId; transactionId is passed as the purchase payload, or
     * generated when null.
     */
    private void purchase(final String productId, String transactionId) {
        SnwNdkLog.d("SnwNdkPaymentActivity: purchase sequence started");
        // Lock the page first; each exit path below either reports and closes or unlocks on
        // cancel.
        untouchableFlg = true;

        if( snwPurchase == null ){
            isNotified = true;
            onFailurePayment(999, "error billing client is null." );
            finishWebView();
            return;
        }

        // 保留済みアイテムチェック
        if( limitPendingUser && isPendingItemExists ) {
            SnwNdkLog.d("SnwNdkPaymentActivity: pending items remain.");
            isNotified = true;
            onFailurePayment(STATUS_PENDING_ITEMS_REMAIN, "pending items remain.");
            finishWebView();
            return;
        }

        if (transactionId == null) {
            // Coin purchases get a generated payload such as coin_ followed by a random UUID, so
            // each one is distinct and carries the coin prefix.
            transactionId = PAYLOAD_PREFIX_COIN + UUID.randomUUID().toString();
        }

        snwPurchase.Purchase(productId, false, transactionId, null, new SnwPurchase.PurchaseListener() {
            @Override
            public void onPurchased(final SnwPurchase.Result retCode, final SnwPurchase.PurchaseData purchaseData) {
                // The listener may run off the UI thread, and its handlers touch the WebView and
                // activity state, so they are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( retCode == SnwPurchase.Result.Success ){
                            SnwNdkLog.d("SnwNdkPaymentActivity#onPurchased succeeded.");
                            finishPurchase(purchaseData);
                        } else if ( retCode == SnwPurchase.Result.Error_PurchaseCancelled ){
                            SnwNdkLog.d("SnwNdkPaymentActivity#onPurchased canceled by user.");
                            // A cancel in the billing sheet only unlocks the page; the user can
                            // pick again and nothing is reported.
                            untouchableFlg = false;
                        } else if ( retCode == SnwPurchase.Result.Error_PurchaseItemUnavailable ){
                            SnwNdkLog.d("SnwNdkPaymentActivity#onPurchased item is unavailable.");
                            isNotified = true;
                            onFailurePayment(STATUS_ITEM_UNAVAILABLE, "item is unavailable.");
                            finishWebView();
                        } else if ( retCode == SnwPurchase.Result.Error_PurchasePending ){
                            SnwNdkLog.d("SnwNdkPaymentActivity#onPurchased purchase is pending.");
                            isNotified = true;
                            onFailurePayment(STATUS_PENDING_PURCHASE, "purchase is pending.");
                            finishWebView();
                        } else {
                            SnwNdkLog.d("SnwNdkPaymentActivity#onPurchased error. code = " + retCode.name() );
                            isNotified = true;
                            onFailurePayment(STATUS_UNKNOWN, "in app billing purchase error.");
                            finishWebView();
                        }
                    }
                });

            }
        } );
    }

    private void restorePurchase(SnwPurchase.PurchaseData data) {
        String payload = data.GetExtraData1();
        // A non-empty payload without the coin_ prefix marks an item bought by billing; an empty
        // or coin_ payload is handled as a coin purchase.
        if (!payload.isEmpty() && !payload.startsWith(PAYLOAD_PREFIX_COIN)) {
            paymentType = INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_APP_BILLING;
            SnwNdkLog.d("SnwNdkPaymentActivity: paymentType : item by billing");
        } else {
            paymentType = INTENT_VALUE_PAYMENT_TYPE_COIN;
            SnwNdkLog.d("SnwNdkPaymentActivity: paymentType : coin");
            getIntent().removeExtra(INTENT_KEY_TRANSACTION_ID);
            unconsumedDataList = null;
        }

        finishPurchase(data);
    }

    /**
     * Sends a finished purchase on by payment type: coin types post the receipt to the completion
     * URL, item billing goes to native receipt checking. The token is kept for a later consume.
     */
    private void finishPurchase(SnwPurchase.PurchaseData data) {

        // Without purchase data nothing can be verified, so failure 999 is reported and the view
        // closed.
        if( data == null ) {
            isNotified = true;
            onFailurePayment(999, "purchase data not found.");
            finishWebView();
            return;
        }
        SnwNdkLog.d("SnwNdkPaymentActivity#finishPurchase data = " + data.toString());

        String packageName = getPackageName();
        String productId = data.GetProductId();
        // Stored in the field, not a local, so onPageFinished can consume it after the completion
        // page loads.
        purchaseToken = data.GetPurchaseToken();

        // Types not listed (item by point, unconsumed, -1) fall through the switch with the token
        // stored and nothing else done.
        switch (paymentType) {
            case SnwNdkPaymentActivity.INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_COIN:
            case SnwNdkPaymentActivity.INTENT_VALUE_PAYMENT_TYPE_COIN: {
                SnwNdkLog.d("SnwNdkPaymentActivity#finishPurchase finished purchase coin...");
                String params;
                try {
                    Map<String, String> receiptData = new HashMap<>();
                    receiptData.put(KEY_PRODUCT_ID, productId);
                    receiptData.put(KEY_PACKAGE_NAME, packageName);
                    receiptData.put(KEY_PURCHASE_TOKEN_FOR_WEB_PARAM, purchaseToken);

                    // The body has the form
                    // {"receipt_data":{"productId":…,"packageName":…,"token":…}} plus
                    // "transaction_id" for coin-paid items; accumulate on a new key acts like put.
                    JSONObject receiptJO = new JSONObject(receiptData);
                    JSONObject paramJO = new JSONObject();
                    paramJO.accumulate(KEY_RECEIPT_DATA, receiptJO);
                    if (paymentType == INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_COIN) {
                        paramJO.accumulate(
                                KEY_TRANSACTION_ID_FOR_WEB_PARAM,
                                getIntent().getExtras().getString(INTENT_KEY_TRANSACTION_ID)
                        );
                    }

                    params = paramJO.toString();
                    SnwNdkLog.d("SnwNdkPaymentActivity#finishPurchase params=" + params);
                } catch (JSONException e) {
                    SnwNdkLog.d("SnwNdkPaymentActivity#finishPurchase purchase error.", e.getMessage());
                    // A JSON failure returns without a report, leaving the page locked by
                    // purchase.
                    return;
                }

                String completeUrl =
                        SnwNdkNativeConnector.getInstance().getFirstCommonSetting(COMMON_SETTING_COIN_COMPLETE_URL);
                if (completeUrl == null || completeUrl.isEmpty()) {
                    isNotified = true;
                    onFailurePayment(999, "item complete url does not exist.");
                } else {
                    // Only plain coin purchases mark the payment finished, so the completion page
                    // load consumes the token and counts as completed; coin-paid items consume
                    // through their own onPageFinished branch.
                    if (paymentType == INTENT_VALUE_PAYMENT_TYPE_COIN) {
                        isPaymentFinished = true;
                    }

                    byte[] requestData;
                    try {
                        // The body is sent as UTF-8; the platform default charset is used only if
                        // UTF-8 is unsupported.
                        requestData = params.getBytes("UTF-8");
                    } catch (final UnsupportedEncodingException e) {
                        requestData = params.getBytes();
                    }
                    webView.postUrl(
                            completeUrl,
                            requestData
                    );
                }
                break;
            }
            case SnwNdkPaymentActivity.INTENT_VALUE_PAYMENT_TYPE_ITEM_BY_APP_BILLING: {
                SnwNdkLog.d("finished purchase item...");
                // For item billing the payload is the transaction id passed to purchase, so it is
                // stored again for later steps and passed as the order id argument.
                String extraData = data.GetExtraData1();
                SnwNdkValue.getInstance().storeTransactionId(extraData);

                // A recovery run uses the restore variant of the native receipt check; both
                // receive the package, product, token and payload.
                if(isRecovery) {
                    checkReceiptForRestore(this, packageName, productId, purchaseToken, extraData);
                } else {
                    checkReceipt(this, packageName, productId, purchaseToken, extraData);
                }
                break;
            }
        }
    }


}
