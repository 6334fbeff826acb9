/*
 * Wraps a billing client behind a set of calls that each report back through a listener with a
 * Result value. Initialize must run first: it builds the client and starts the connection, and
 * until then every other public call returns without any callback. Purchase and QueryItemDetails
 * look up one product before acting, QueryUnconsumedFromCache sorts existing purchases into two
 * lists, and Consume either acknowledges or consumes a token. Each listener lives in a single
 * field, so a new call replaces it and later responses reach the newest one. Terminate ends the
 * connection and clears this state.
 */
package jp.renlarix.ndk.payment;

import android.app.Activity;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.q;
import com.android.billingclient.api.s;
import com.android.billingclient.api.t;
import com.android.billingclient.api.u;
import com.android.billingclient.api.v;
import com.android.billingclient.api.w;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This object is passed as the handler in Initialize and Consume, so responses come back to the
 * public on… methods at the end of the class.
 */
public class SnwPurchase
    implements t, l, c_2
{
    /**
     * Read-only view over one product entry found by QueryItemDetails; each getter delegates to
     * the wrapped skuDetails.
     */
    public class ItemDetails
    {

        public String GetDescription()
        {
            return skuDetails.a();
        }

        public String GetName()
        {
            return skuDetails.d();
        }

        /**
         * Parses the text from skuDetails.b() as a whole number; text that is not a plain integer
         * makes Integer.parseInt throw NumberFormatException.
         */
        public int GetPrice()
        {
            return Integer.parseInt(skuDetails.b());
        }

        public String GetProductId()
        {
            return skuDetails.c();
        }

        /**
         * True only when the type string equals "subs", the tag the query methods send for
         * subscriptions; any other type gives false.
         */
        public boolean IsSubscription()
        {
            return skuDetails.e().equals("subs");
        }

        private u skuDetails;

        ItemDetails(u _skuDetails)
        {
            skuDetails = _skuDetails;
        }
    }

    /**
     * Holds four strings copied out at construction, so reading them needs no live billing client.
     */
    public class PurchaseData
    {

        public String GetExtraData1()
        {
            return extraData1;
        }

        public String GetExtraData2()
        {
            return extraData2;
        }

        public String GetProductId()
        {
            return productId;
        }

        public String GetPurchaseToken()
        {
            return purchaseToken;
        }

        public String toString()
        {
            return (new StringBuilder()).append("PurchaseToken : ").append(GetPurchaseToken()).append("\nProductId : ").append(GetProductId()).append("\nExtraData1 : ").append(GetExtraData1()).append("\nExtraData2 : ").append(GetExtraData2()).append("\n").toString();
        }

        private String extraData1;
        private String extraData2;
        private String productId;
        private String purchaseToken;


        PurchaseData(String _purchaseToken, String _productId, String _extraData1, String _extraData2)
        {
            purchaseToken = _purchaseToken;
            productId = _productId;
            extraData1 = _extraData1;
            extraData2 = _extraData2;
        }

        /**
         * Takes the token from d(), the product id from the first entry of f(), and both extras
         * from a() when present. Extras are never null here: a missing a() or a null value becomes
         * an empty string, unlike the four-argument constructor, which stores whatever it is
         * given.
         */
        PurchaseData(q purchase)
        {
            purchaseToken = purchase.d();
            productId = (String)purchase.f().get(0);
            if(purchase.a() != null)
            {
                extraData1 = purchase.a().a();
                if(extraData1 == null)
                    extraData1 = "";
                extraData2 = purchase.a().b();
                if(extraData2 == null)
                    extraData2 = "";
            } else
            {
                extraData1 = "";
                extraData2 = "";
            }
        }
    }

    public static interface ConsumeListener
    {

        public abstract void onConsumed(Result result, String s);
    }

    public static interface InitializeListener
    {

        public abstract void onConnectionError(Result result);

        public abstract void onInitialized(Result result);
    }

    public static interface PurchaseListener
    {

        public abstract void onPurchased(Result result, PurchaseData purchasedata);
    }

    public static interface QueryItemDetailListener
    {

        public abstract void onQueriedItemDetail(Result result, ItemDetails itemdetails);
    }

    public static interface QueryUnconsumedListener
    {

        public abstract void onQueriedUnconsumed(Result result, List<PurchaseData> list, List<PurchaseData> list1);
    }

    public static enum Result
    {
        Success,
        Error_InitFailed,
        Error_PurchaseCancelled,
        Error_PurchasePending,
        Error_PurchaseAlreadyOwned,
        Error_PurchaseItemUnavailable,
        Error_PurchaseClientInvalid,
        Error_QueryUnconsumedFailed,
        Error_ConsumeNotOwned,
        Error_ConsumeFailed,
        Error_ConsumeRequestNumOver,
        Error_Disconnected,
        Error_ReconnectFailed,
        Error_NotReady;

    }


    /**
     * Only stores the Activity; no connection is made until Initialize.
     */
    public SnwPurchase(Activity activity)
    {
        acknowledgingToken = null;
        clientActivity = activity;
    }

    private SnwPurchase()
    {
    }

    /**
     * Sends one token down the acknowledge path when isAcknowledge is true, or the consume path
     * otherwise; the answer comes through onAcknowledgePurchaseResponse or onConsumeResponse.
     * Returns silently with no callback when Initialize has not run or Terminate has cleared the
     * client.
     */
    public void Consume(final String purchase_token, boolean isAcknowledge, ConsumeListener listener)
    {
        if(billingClient == null)
            return;
        // Stored before the readiness check so the Error_NotReady callback below can use it; a
        // later call replaces it, and pending responses then go to the newer listener.
        consumeListener = listener;
        if(!billingClient.d())
        {
            consumeListener.onConsumed(Result.Error_NotReady, purchase_token);
            return;
        }
        if(isAcknowledge)
        {
            // only one acknowledge request may be pending at a time
            if(acknowledgingToken != null)
            {
                consumeListener.onConsumed(Result.Error_ConsumeRequestNumOver, purchase_token);
                return;
            } else
            {
                // The token must be remembered here because onAcknowledgePurchaseResponse receives
                // only a result; it reads the token back and clears it, which frees the slot for
                // the next request.
                acknowledgingToken = purchase_token;
                b_2 params = b_2.b().b(purchase_token).a();
                billingClient.a(params, this);
                return;
            }
        } else
        {
            // Consume requests have no limit and no saved token, since onConsumeResponse is handed
            // the token along with the result.
            k params = k.b().b(purchase_token).a();
            billingClient.b(params, this);
            return;
        }
    }

    /**
     * Must run before any other call; it replaces any earlier client and listener.
     */
    public void Initialize(InitializeListener listener)
    {
        initListener = listener;
        billingClient = f.f(clientActivity).c(this).b().a();
        billingClient.i(new h() {

            public void onBillingServiceDisconnected()
            {
                // A dropped connection is reported through onConnectionError, not onInitialized,
                // so the listener has to handle both methods.
                initListener.onConnectionError(Result.Error_Disconnected);
            }

            public void onBillingSetupFinished(j billingResult)
            {
                // Only a code of 0 counts as Success; any other code maps to Error_InitFailed.
                if(billingResult.b() == 0)
                {
                    initListener.onInitialized(Result.Success);
                    return;
                } else
                {
                    initListener.onInitialized(Result.Error_InitFailed);
                    return;
                }
            }

        });
    }

    /**
     * Looks up the product first, then starts the purchase flow with the found entry. This
     * method's own callback reports only a failed lookup; the purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    public void Purchase(final String productId, boolean isSubscription, final String extraData1, final String extraData2, PurchaseListener listener)
    {
        if(billingClient == null)
            return;
        purchaseListener = listener;
        if(!billingClient.d())
        {
            purchaseListener.onPurchased(Result.Error_NotReady, null);
            return;
        }
        final List skuList;
        v params;
        skuList = new ArrayList();
        skuList.add(productId);
        // The type tag is "subs" for subscriptions and "inapp" otherwise; QueryItemDetails and
        // QueryUnconsumedFromCache use the same mapping.
        params = v.c().b(skuList).c(isSubscription ? "subs" : "inapp").a();
        billingClient.h(params, new w() {

            public void onSkuDetailsResponse(j billingResult, List list)
            {
                // Proceeds only with a 0 code and a non-empty list; because one id was queried,
                // just the first entry is used.
                if(billingResult.b() == 0 && list != null && !list.isEmpty())
                {
                    u skuDetails = (u)list.get(0);
                    i.a_2 start = i.a().d(skuDetails);
                    // Null extras are left unset on the builder rather than passed through.
                    if(extraData1 != null)
                        start.b(extraData1);
                    if(extraData2 != null)
                        start.c(extraData2);
                    i flowParams = start.a();
                    // A successful launch produces no callback here; the result reaches
                    // purchaseListener through onPurchasesUpdated.
                    billingClient.e(clientActivity, flowParams);
                    return;
                } else
                {
                    purchaseListener.onPurchased(Result.Error_PurchaseClientInvalid, null);
                    return;
                }
            }


        });
        return;
    }

    public void QueryItemDetails(String productId, boolean isSubscription, QueryItemDetailListener listener)
    {
        if(billingClient == null)
            return;
        queryItemDetailListener = listener;
        if(!billingClient.d())
        {
            queryItemDetailListener.onQueriedItemDetail(Result.Error_NotReady, null);
            return;
        }
        List skuList;
        v params;
        skuList = new ArrayList();
        skuList.add(productId);
        params = v.c().b(skuList).c(isSubscription ? "subs" : "inapp").a();
        billingClient.h(params, new w() {

            public void onSkuDetailsResponse(j billingResult, List list)
            {
                // A 0 code with a non-null list yields Success and the first entry wrapped in
                // ItemDetails; otherwise the listener gets Error_PurchaseClientInvalid and null.
                if(billingResult.b() == 0 && list != null)
                {
                    u skuDetails = (u)list.get(0);
                    queryItemDetailListener.onQueriedItemDetail(Result.Success, new ItemDetails(skuDetails));
                    return;
                } else
                {
                    queryItemDetailListener.onQueriedItemDetail(Result.Error_PurchaseClientInvalid, null);
                    return;
                }
            }


        });
        return;
    }

    /**
     * Reads the current purchases of one type and splits them by c(): state 1 goes to the first
     * list, state 2 to the second, and other states are dropped.
     */
    public void QueryUnconsumedFromCache(boolean isSubscription, QueryUnconsumedListener listener)
    {
        if(billingClient == null)
            return;
        queryUnconsumedListener = listener;
        if(!billingClient.d())
        {
            queryUnconsumedListener.onQueriedUnconsumed(Result.Error_NotReady, null, null);
            return;
        }
        final String skuType = isSubscription ? "subs" : "inapp";
        billingClient.g(skuType, new s() {

            public void onQueryPurchasesResponse(j billingResult, List purchases)
            {
                if(billingResult.b() == 0)
                {
                    if(purchases.size() > 0)
                    {
                        List<PurchaseData> acknowledgedItemList = new ArrayList<>();
                        List<PurchaseData> acknowledgingItemList = new ArrayList<>();
                        for(Iterator iterator = purchases.iterator(); iterator.hasNext();)
                        {
                            q purchase = (q)iterator.next();
                            if(purchase.c() == 1)
                            {
                                // For subscriptions, records where g() is true are skipped; for
                                // "inapp" the g() value is not consulted.
                                if(skuType.equals("inapp") || !purchase.g())
                                    acknowledgedItemList.add(new PurchaseData(purchase));
                            } else
                            if(purchase.c() == 2 && (skuType.equals("inapp") || !purchase.g()))
                                acknowledgingItemList.add(new PurchaseData(purchase));
                        }

                        // Empty lists become null, so the listener never sees an empty list; for
                        // example two state-1 purchases and none in state 2 give (Success, list of
                        // 2, null).
                        List acknowledgedResult = null;
                        List acknowledgingResult = null;
                        if(acknowledgedItemList.size() != 0)
                            acknowledgedResult = acknowledgedItemList;
                        if(acknowledgingItemList.size() != 0)
                            acknowledgingResult = acknowledgingItemList;
                        queryUnconsumedListener.onQueriedUnconsumed(Result.Success, acknowledgedResult, acknowledgingResult);
                        return;
                    } else
                    {
                        // An empty purchase list also gives Success with two nulls, so a null list
                        // means none found, not failure.
                        queryUnconsumedListener.onQueriedUnconsumed(Result.Success, null, null);
                        return;
                    }
                } else
                {
                    queryUnconsumedListener.onQueriedUnconsumed(Result.Error_QueryUnconsumedFailed, null, null);
                    return;
                }
            }

        });
    }

    /**
     * Does nothing before Initialize or when billingClient.d() already returns true. Reuses
     * initListener: a successful reconnect is silent, and only failure or disconnect produces
     * onConnectionError, with Error_ReconnectFailed or Error_Disconnected.
     */
    public void Reconnect()
    {
        if(billingClient == null || billingClient.d())
        {
            return;
        } else
        {
            billingClient.i(new h() {

                public void onBillingServiceDisconnected()
                {
                    if(initListener != null)
                        initListener.onConnectionError(Result.Error_Disconnected);
                }

                public void onBillingSetupFinished(j billingResult)
                {
                    if(billingResult.b() != 0 && initListener != null)
                        initListener.onConnectionError(Result.Error_ReconnectFailed);
                }

            });
            return;
        }
    }

    /**
     * Ends the connection through c() and clears every field except clientActivity; afterwards
     * every public call except Initialize returns at once, and Initialize can start over with the
     * kept Activity.
     */
    public void Terminate()
    {
        if(billingClient != null)
        {
            billingClient.c();
            billingClient = null;
            initListener = null;
            purchaseListener = null;
            queryItemDetailListener = null;
            queryUnconsumedListener = null;
            consumeListener = null;
            acknowledgingToken = null;
        }
    }

    /**
     * Reports the token saved in Consume and ignores the response when none is saved. Codes map as
     * in onConsumeResponse: 0 to Success, 8 to Error_ConsumeNotOwned, anything else to
     * Error_ConsumeFailed.
     */
    public void onAcknowledgePurchaseResponse(j billingResult)
    {
        String purchaseToken = acknowledgingToken;
        if(purchaseToken != null)
        {
            // Cleared before notifying, so the listener can start another acknowledge from inside
            // its callback without hitting Error_ConsumeRequestNumOver.
            acknowledgingToken = null;
            if(billingResult.b() == 0)
            {
                if(consumeListener != null)
                    consumeListener.onConsumed(Result.Success, purchaseToken);
            } else
            if(billingResult.b() == 8)
            {
                if(consumeListener != null)
                    consumeListener.onConsumed(Result.Error_ConsumeNotOwned, purchaseToken);
            } else
            {
                if(consumeListener != null)
                    consumeListener.onConsumed(Result.Error_ConsumeFailed, purchaseToken);
                return;
            }
        }
    }

    /**
     * Each result is passed on with the token it belongs to; the null checks cover responses that
     * arrive after Terminate cleared consumeListener.
     */
    public void onConsumeResponse(j billingResult, String purchaseToken)
    {
        if(billingResult.b() == 0)
        {
            if(consumeListener != null)
                consumeListener.onConsumed(Result.Success, purchaseToken);
        } else
        if(billingResult.b() == 8)
        {
            if(consumeListener != null)
                consumeListener.onConsumed(Result.Error_ConsumeNotOwned, purchaseToken);
        } else
        {
            if(consumeListener != null)
                consumeListener.onConsumed(Result.Error_ConsumeFailed, purchaseToken);
            return;
        }
    }

    /**
     * With code 0 and a list, sends one callback per purchase: state 1 gives Success, state 2
     * gives Error_PurchasePending with its data, other states give Error_PurchaseClientInvalid
     * with null. Codes 1, 7 and 4 map to cancelled, already owned and unavailable; any other code,
     * or 0 with a null list, gives Error_PurchaseClientInvalid.
     */
    public void onPurchasesUpdated(j billingResult, List purchases)
    {
        if(billingResult.b() == 0 && purchases != null)
        {
            PurchaseData data;
            for(Iterator iterator = purchases.iterator(); iterator.hasNext();)
            {
                q purchase = (q)iterator.next();
                if(purchase.c() == 1)
                {
                    data = new PurchaseData(purchase);
                    if(purchaseListener != null)
                        purchaseListener.onPurchased(Result.Success, data);
                } else
                if(purchase.c() == 2)
                {
                    data = new PurchaseData(purchase);
                    if(purchaseListener != null)
                        purchaseListener.onPurchased(Result.Error_PurchasePending, data);
                } else
                if(purchaseListener != null)
                    purchaseListener.onPurchased(Result.Error_PurchaseClientInvalid, null);
            }
        } else
        if(billingResult.b() == 1)
        {
            if(purchaseListener != null)
                purchaseListener.onPurchased(Result.Error_PurchaseCancelled, null);
        } else
        if(billingResult.b() == 7)
        {
            if(purchaseListener != null)
                purchaseListener.onPurchased(Result.Error_PurchaseAlreadyOwned, null);
        } else
        if(billingResult.b() == 4)
        {
            if(purchaseListener != null)
                purchaseListener.onPurchased(Result.Error_PurchaseItemUnavailable, null);
        } else
        {
            if(purchaseListener != null)
                purchaseListener.onPurchased(Result.Error_PurchaseClientInvalid, null);
        }
    }

    /**
     * Non-null only while an acknowledge is in flight; it doubles as the one-at-a-time guard in
     * Consume.
     */
    private String acknowledgingToken;
    private f billingClient;
    /**
     * Kept through Terminate so Initialize can build a new client with it.
     */
    private Activity clientActivity;
    private ConsumeListener consumeListener;
    private InitializeListener initListener;
    private PurchaseListener purchaseListener;
    private QueryItemDetailListener queryItemDetailListener;
    private QueryUnconsumedListener queryUnconsumedListener;

}
