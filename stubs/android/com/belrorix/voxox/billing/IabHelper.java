// Stand-in for the Google Play in-app billing helper (not served): it always answers unpaid, no purchase succeeds.
package com.belrorix.voxox.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IabHelper {

    /** Play's BILLING_UNAVAILABLE response. */
    private static final int BILLING_UNAVAILABLE = 3;
    /** Play's ITEM_NOT_OWNED response. */
    private static final int ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."),
                    null);
        }
    }

    /** No purchase flow is ever pending, so no result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(ITEM_NOT_OWNED, "Item not owned"));
        }
    }

    /** Nothing is owned: no purchase lists. */
    public Bundle getPurchases() {
        return null;
    }

    public void flagEndAsync() {
    }
}
