/*
 * Opens its own billing connection through IabHelper, using the public key read from the launching
 * activity's intent extra named by AldaTiaGBillingV3.base64EncodedPublicKey, and then queries the
 * owned purchases. The purchases are consumed one at a time: each consume callback calls
 * consumeNext again, so only one consume is in flight. Subscriptions are skipped. A failed setup,
 * a failed query or an empty queue ends in dispose. The callbacks share mHelper and ownedItems, so
 * checkOwnedItem must run first.
 */
package com.aldatia.niceplaygb;

import android.app.Activity;

import com.aldatia.util.IabHelper;
import com.aldatia.util.IabResult;
import com.aldatia.util.Inventory;
import com.aldatia.util.Purchase;

import java.util.List;

/**
 * Consumes every one-time item the player still owns, so that the item can be bought again. Runs
 * on its own billing connection, which it closes when done.
 */
public class NPGBAIDLHelper {
    private Activity mAct;
    private IabHelper mHelper;
    /**
     * Queue of purchases still to handle: consumeNext takes from the front, so each purchase is
     * looked at once.
     */
    private List<Purchase> ownedItems;

    public NPGBAIDLHelper(Activity activity) {
        mAct = activity;
    }

    /**
     * Each call builds a new IabHelper and replaces mHelper, so overlapping calls on one instance
     * would share the same fields.
     */
    public void checkOwnedItem() {
        mHelper = new IabHelper(mAct, mAct.getIntent().getStringExtra(AldaTiaGBillingV3.base64EncodedPublicKey));
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    NPGBLog.e("checkOwnedItem setup : " + result);
                    dispose();
                    return;
                }
                try {
                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isFailure()) {
                                NPGBLog.e("checkOwnedItem query : " + result);
                                dispose();
                                return;
                            }
                            ownedItems = inventory.getAllPurchases();
                            consumeNext();
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    NPGBLog.e("checkOwnedItem query : " + e.toString());
                    dispose();
                }
            }
        });
    }

    /**
     * Skips subscriptions, starts one asynchronous consume and returns; its callback logs the
     * result, successful or not, and re-enters for the next purchase. If consumeAsync reports a
     * call already in progress, that purchase is logged and dropped, and the loop moves on.
     */
    private void consumeNext() {
        while (!ownedItems.isEmpty()) {
            Purchase purchase = ownedItems.remove(0);
            if (purchase.getItemType().equals(IabHelper.ITEM_TYPE_SUBS))
                continue;
            try {
                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        NPGBLog.d("checkOwnedItem consumed " + purchase.getSku() + " : " + result);
                        consumeNext();
                    }
                });
                // Leaving here keeps the loop from starting a second consume while the first is
                // still running.
                return;
            } catch (IabHelper.IabAsyncInProgressException e) {
                NPGBLog.e("checkOwnedItem consume : " + e.toString());
            }
        }
        dispose();
    }

    /**
     * Ends the billing connection; an in-progress exception is only logged, so the caller cannot
     * see whether the connection was closed.
     */
    private void dispose() {
        try {
            mHelper.dispose();
        } catch (IabHelper.IabAsyncInProgressException e) {
            NPGBLog.e("checkOwnedItem dispose : " + e.toString());
        }
    }
}
