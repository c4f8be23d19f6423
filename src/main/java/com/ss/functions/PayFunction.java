/*
 * Wraps the Google Play Billing client for one-time in-app products and reports results to the
 * game's JavaScript. init builds the client with a purchase listener and connects;
 * mIsServiceConnected gates every call. A call made while disconnected starts a reconnect;
 * queryPurchases and queryAllSku are also recorded as pending and replayed once setup succeeds.
 * Fetched product details are cached for apply to launch the purchase flow. Each purchase is
 * reported to the script, and its consume parameters are kept by order id until consume is called
 * with that id. Results and errors go through evalString on the GL thread.
 */
package com.ss.functions;

import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ss.common.base.util.Base64Util;
import com.ss.common.base.util.LogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PayFunction {
    private static String TAG = "PayFunction";

    /**
     * Created only in init, and connect and every query dereference it, so init must run before
     * any other method.
     */
    private static BillingClient billingClient;
    /**
     * Set true only when setup returns OK, and set false on failed setup or disconnection.
     */
    private static boolean mIsServiceConnected;
    /**
     * Order id of the last flow whose launch returned OK. It is included in the next purchase JSON
     * and cleared after one purchase is reported; listener errors also report it.
     */
    private static String pid = "";
    /**
     * Maps order id to consume parameters; handlePurchase fills it and consume removes entries. A
     * repeated order id overwrites the earlier entry.
     */
    private static HashMap<String, ConsumeParams> consumeHashMap = new HashMap<String, ConsumeParams>();
    /**
     * Product details keyed by sku, filled by the queryAllSku callback and read by apply; entries
     * are never removed here.
     */
    private static Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    /**
     * Counts reconnect attempts after a disconnection, allowing at most three in a row.
     */
    private static int retryTimes = 0;
    /**
     * Only the most recent comma-separated sku list waits for reconnection; an earlier pending
     * list is overwritten.
     */
    private static String pendingQuerySkus = null;
    private static boolean pendingQueryPurchases = false;

    /**
     * Maps response codes to readable names for error text; errCallback falls back to the number
     * for codes not listed.
     */
    private static SparseArray<String> BILL_RESULT_CODE = new SparseArray<String>();

    static {
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.OK, "OK");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.USER_CANCELED, "USER_CANCELED");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "BILLING_UNAVAILABLE");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "ITEM_UNAVAILABLE");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "DEVELOPER_ERROR");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.ERROR, "ERROR");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "ITEM_ALREADY_OWNED");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "ITEM_NOT_OWNED");

        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "SERVICE_DISCONNECTED");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, "FEATURE_NOT_SUPPORTED");
        BILL_RESULT_CODE.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, "SERVICE_TIMEOUT");
    }

    public static void init() {
        Log.d(TAG, "init " + Thread.currentThread().getName());
        billingClient = BillingClient.newBuilder(AppActivity.getContext())
                .setListener((billingResult, list) -> {
                    Log.d(TAG, "PayFunction.init.onPurchasesUpdated:" + Thread.currentThread().getName() + " ," + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (Purchase purchase : list) {
                            Log.d(TAG, purchase.toString());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                handlePurchase(purchase);
                            }
                        }
                    } else {
                        errCallback(pid, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                })
                .enablePendingPurchases()
                .build();
        connect();
    }

    public static void queryPurchases() {
        if (!mIsServiceConnected) {
            Log.d(TAG, "服务未连接");
            connect();
            pendingQueryPurchases = true;
            return;
        }
        pendingQueryPurchases = false;
        long beginTime = System.currentTimeMillis();
        // A synchronous query of in-app purchases the account currently owns. Each one is handled,
        // so the script can be told again about purchases not yet consumed.
        Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Log.d(TAG, "queryPurchases:" + Thread.currentThread().getName() + " ," + purchaseResult.getResponseCode() + " ,耗时:" + (System.currentTimeMillis() - beginTime));
        if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchaseResult.getPurchasesList()) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Log text meaning "service not connected". When disconnected, nothing is consumed and the
     * stored parameters stay in the map, so a later call with the same id can still consume it.
     */
    public static void consume(final String orderId) {
        Log.d(TAG, "consume:" + orderId + " ," + Thread.currentThread().getName());
        if (!mIsServiceConnected) {
            Log.d(TAG, "服务未连接");
            connect();
            return;
        }
        // The entry is removed before the async consume starts, so an unknown or repeated order id
        // does nothing. The consume response is only logged.
        ConsumeParams params = consumeHashMap.remove(orderId);
        if (params == null) {
            return;
        }
        Log.d(TAG, "params:" + params.getPurchaseToken() + " ," + params);
        billingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            Log.d(TAG, "consume.response:" + Thread.currentThread().getName() + " ," + billingResult.getResponseCode() + " ," + billingResult.getDebugMessage() + " ," + purchaseToken);
        });
    }

    /**
     * Expects JSON such as {"sku":"gem_1","pid":"A1","mid":"u9"}. optString returns "" for a
     * missing key, so a missing pid returns silently, and a parse failure leaves sku null and also
     * returns.
     */
    public static void apply(String s) {
        Log.d(TAG, "apply:" + Thread.currentThread().getName() + " ," + s);

        String sku = null;
        String pid = null;
        String mid = "";

        try {
            JSONObject json = new JSONObject(s);
            sku = json.optString("sku");
            pid = json.optString("pid");
            mid = json.optString("mid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (sku == null || pid.length() == 0) {
            return;
        }

        if (!mIsServiceConnected) {
            Log.d(TAG, "服务未连接");
            connect();
            // The code is OK, so err reads "OK:" followed by the message.
            errCallback(pid, BillingClient.BillingResponseCode.OK, "服务未连接");
            return;
        }

        SkuDetails skuDetails = PayFunction.skuDetails.get(sku);
        // Without cached details, the flow is not launched. The details for this sku are
        // requested, and a later apply can succeed once the callback fills the cache.
        if (skuDetails == null) {
            queryAllSku(sku);
            Log.d(TAG, "没找到skuDetails");
            errCallback(pid, BillingClient.BillingResponseCode.OK, "没找到skuDetails");
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(mid).build();
        BillingResult result = billingClient.launchBillingFlow(AppActivity.getContext(), params);
        Log.d(TAG, "result:" + result.getResponseCode() + " ," + result.getDebugMessage());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The static pid is set only on a successful launch; the local variable of the same
            // name shadows it inside this method.
            PayFunction.pid = pid;
        } else {
            errCallback(pid, result.getResponseCode(), result.getDebugMessage());
        }
    }


    public static void queryAllSku(String s) {
        Log.d(TAG, "queryAllSku:" + s + " ," + Thread.currentThread().getName());
        if (!mIsServiceConnected) {
            Log.d(TAG, "服务未连接");
            connect();
            pendingQuerySkus = s;
            return;
        }

        pendingQuerySkus = null;

        // The argument is split on commas: "gem_1,gem_2" asks for two products.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(Arrays.asList(s.split(","))).build();

        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            Log.d(TAG, "queryAllSku:" + Thread.currentThread().getName() + " ," + billingResult.getResponseCode() + " ," + billingResult.getDebugMessage());
            // Only a null list stops the callback. A non-OK response with a non-null list is still
            // processed, and an empty list sends "{}".
            if (skuDetailsList == null) {
                return;
            }

            JSONObject json = new JSONObject();
            for (SkuDetails skuDetails : skuDetailsList) {
                Log.d(TAG, skuDetails.toString());
                PayFunction.skuDetails.put(skuDetails.getSku(), skuDetails);
                try {
                    // The script receives a JSON object mapping each sku to its formatted price,
                    // for example {"gem_1":"$0.99"}.
                    json.put(skuDetails.getSku(), skuDetails.getPrice());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callBackProducts(json.toString());
        });
    }

    private static void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished:" + Thread.currentThread().getName() + " ," + billingResult.getResponseCode() + " ," + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    retryTimes = 0;
                    // Pending work is replayed only here. A queryPurchases or queryAllSku call
                    // made while disconnected runs once the next setup succeeds.
                    if (pendingQueryPurchases) {
                        queryPurchases();
                    }
                    if (pendingQuerySkus != null) {
                        queryAllSku(pendingQuerySkus);
                    }
                } else {
                    mIsServiceConnected = false;
                    // No retry on failed setup; the client stays open, so pending requests wait
                    // for a later successful connect.
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                mIsServiceConnected = false;

                // Reconnects immediately up to three times: with retryTimes at 0, 1 and 2 it
                // reconnects, and at 3 it resets to 0 without reconnecting, so the next
                // disconnection gets three tries again.
                if (retryTimes < 3) {
                    retryTimes++;
                    connect();
                } else {
                    retryTimes = 0;
                }
            }
        });
    }

    private static void handlePurchase(Purchase purchase) {
        Log.d(TAG, "handlePurchase:" + purchase.getOrderId() + " ," + purchase.getSku() + " ," + purchase.getPurchaseState());
        // Consume parameters are stored whatever the purchase state, but only PURCHASED purchases
        // are reported to the script.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        consumeHashMap.put(purchase.getOrderId(), params);

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            try {
                JSONObject json = new JSONObject();
                json.put("pid", pid);
                json.put("sign", purchase.getSignature());
                // The raw purchase JSON is sent Base64-encoded under "data", next to its signature
                // under "sign".
                json.put("data", Base64Util.encode(purchase.getOriginalJson().getBytes()));
                json.put("orderId", purchase.getOrderId());
                json.put("sku", purchase.getSku());
                AccountIdentifiers ai = purchase.getAccountIdentifiers();
                if (ai != null) {
                    json.put("mid", ai.getObfuscatedAccountId());
                }

                // Cleared after the first reported purchase, so later purchases in the same batch
                // carry an empty pid.
                pid = "";
                callBack(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void errCallback(String pid, int responseCode, String debugMessage) {
        JSONObject json = new JSONObject();
        // The err text is the code name or number, then a colon, then the debug message. For
        // example, an unlisted code 99 gives "99:message".
        String errDesc = BILL_RESULT_CODE.get(responseCode);
        if (errDesc == null) {
            errDesc = String.valueOf(responseCode);
        }
        try {
            json.put("pid", pid);
            json.put("err", errDesc + ":" + debugMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack(json.toString());
    }

    // escapes text for embedding in a single-quoted JS string literal
    private static String escapeJs(String data) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again: a'b\c becomes a\'b\\c.
        return data.replace("\\", "\\\\").replace("'", "\\'");
    }

    private static void callBack(final String data) {
        // Purchase results and errors are delayed 500 ms on the UI thread, then moved to the GL
        // thread, where googlePlayPayRes receives the escaped JSON.
        AppActivity.getContext().runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                AppActivity.getContext().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String s = String.format("window.jsb_callbacks.googlePlayPayRes('%s')", escapeJs(data));
                        LogUtil.d(TAG, s);
                        Cocos2dxJavascriptJavaBridge.evalString(s);
                    }
                });
            }
        }, 500L);
    }

    private static void callBackProducts(final String data) {
        // Product prices skip the delay and go straight to the GL thread, through
        // googlePlayDetails.
        AppActivity.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String s = String.format("window.jsb_callbacks.googlePlayDetails('%s')", escapeJs(data));
                LogUtil.d(TAG, s);
                Cocos2dxJavascriptJavaBridge.evalString(s);
            }
        });
    }

}
