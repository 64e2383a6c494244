// Stand-in for the Google Play billing client (the IabHelper family talks to the Play billing
// service, which is not here). It answers unpaid: setup succeeds, the inventory owns nothing and
// every purchase flow ends cancelled with no purchase. Only a test may set paidPurchaseJsonForTests,
// which makes the purchase flow end paid.
package com.aldatia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_DISPOSED = -1009;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Tests only: the original JSON of a purchase the flow then delivers as paid. null answers unpaid. */
    public static String paidPurchaseJsonForTests = null;

    private static final String TAG = "IabHelper";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Inventory inventory = new Inventory();
    private boolean debugLog = false;
    private boolean disposed = false;
    private String asyncOperation = null;

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Ignores both arguments; the real helper keeps the key to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Answers success from the main looper without binding a billing service; after dispose it
     * reports IABHELPER_DISPOSED, where the real helper throws IllegalStateException.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(disposed ? IABHELPER_DISPOSED : BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, null, null, listener);
    }

    /**
     * Ignores the SKU arguments; the inventory holds only purchases from this helper's paid flows.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String extraData) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Starts no activity and ignores act and requestCode; paid purchases carry an empty signature.
     */
    private void launchPurchaseFlow(Activity act, final String sku, final String itemType, int requestCode,
                                    final OnIabPurchaseFinishedListener listener, final String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                Purchase purchase = null;
                try {
                    if (paidPurchaseJsonForTests != null) {
                        JSONObject json = new JSONObject(paidPurchaseJsonForTests);
                        json.put("productId", sku);
                        json.put("developerPayload", extraData);
                        purchase = new Purchase(itemType, json.toString(), "");
                        inventory.addPurchase(purchase);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                if (purchase == null)
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                else
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow ends without starting an activity, so no result belongs to it.
        return false;
    }

    /**
     * Only removes the SKU from the inventory, even for subscriptions, which the real helper will
     * not consume.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            public void run() {
                flagEndAsync();
                inventory.erasePurchase(purchase.getSku());
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    /**
     * Only sets the flag; later calls still run, unlike the real helper, which throws
     * IllegalStateException.
     */
    public void dispose() throws IabAsyncInProgressException {
        disposed = true;
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        if (debugLog)
            Log.d(TAG, "Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }
}
