/*
 * Stand-in for the store's billing service (a host, not rebuilt). It answers unpaid: it gives no
 * buy intent, knows no product details, and owns nothing but what a test's own call records.
 * The start and the tests register it with Robolectric for the intent BillingHelper binds to.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class StoreStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final ArrayList<String> purchases = new ArrayList<>();

    /** For tests: the user owns this product from now on. */
    public static void recordPurchase(String sku) {
        purchases.add(sku);
    }

    /** For tests: the user owns nothing. */
    public static void clearPurchases() {
        purchases.clear();
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        // Only the product list; the real service also returns INAPP_PURCHASE_DATA_LIST and
        // INAPP_DATA_SIGNATURE_LIST.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(purchases));
        return bundle;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }
}
