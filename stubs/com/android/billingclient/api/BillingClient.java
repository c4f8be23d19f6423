// Stand-in for the Play Billing library's client: a store that answers unpaid. It sells a short
// product list; a purchase flow ends USER_CANCELED. Setup fails while the device has no network.
// Only a test may switch the private field paid on: then a flow ends in a PURCHASED purchase that
// stays owned until its token is consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** sku, title, formatted price. */
    private static final String[][] PRODUCTS = {
            {"coins_100", "100 coins", "$0.99"},
            {"coins_600", "600 coins", "$4.99"},
    };

    private static boolean paid = false;
    /** sku to the purchase that owns it. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static int orderCount = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing here, while Play Billing's build throws when pending purchases were
         * not enabled or no listener was set; this build accepts both.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Unlike Play Billing, which binds to the Play Store's billing service, setup here only checks
     * for an active network and never reports a disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        BillingResult result = manager.getActiveNetworkInfo() == null ? new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "The store can't be reached.")
                : new BillingResult(BillingResponseCode.OK, "");
        handler.post(() -> stateListener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String[] product : PRODUCTS) {
            if (params.getSkusList().contains(product[0])) {
                try {
                    found.add(new SkuDetails(new JSONObject().put("productId", product[0]).put("type", params.getSkuType())
                            .put("title", product[1]).put("price", product[2]).toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Unlike Play Billing, no purchase screen opens and the activity is unused; the outcome comes
     * later on the main looper, decided by ownership and the paid flag.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        handler.post(() -> {
            if (owned.containsKey(sku)) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
            } else if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
            } else {
                Purchase purchase = buy(sku, params.getObfuscatedAccountId());
                owned.put(sku, purchase);
                List<Purchase> list = new ArrayList<Purchase>();
                list.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private Purchase buy(String sku, String accountId) {
        try {
            String json = new JSONObject().put("orderId", "GPA.0000-" + (++orderCount))
                    .put("packageName", context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId).toString();
            // The signature is a name-based UUID of the JSON, not a signature made with the app's
            // Play key as Play Billing gives.
            return new Purchase(json, UUID.nameUUIDFromBytes(json.getBytes()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<Purchase>(owned.values()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        boolean consumed = owned.values().removeIf(purchase -> purchase.getPurchaseToken().equals(token));
        BillingResult result = consumed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        handler.post(() -> responseListener.onConsumeResponse(result, token));
    }
}
