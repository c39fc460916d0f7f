/*
 * Binds to the Play Store in-app billing service and wraps purchase, ownership lookup and SKU
 * detail calls on the "inapp" item type, all at API version 3. The constructor starts the binding
 * and stores the binder in billingService only when onServiceConnected fires. At that point an
 * activity that implements BillingCallback is told through onServiceReady, so other calls should
 * wait for that signal. Purchases return to the activity's onActivityResult under request code
 * 1000 or 1001. disconnect should be called when the activity is done, to release the binding.
 */
package com.ixtafen.colorfit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ixtafen.colorfit.util.AppPreferences;
import com.ixtafen.common.util.Logger;

import java.util.ArrayList;

public class BillingHelper {
    /**
     * Null until the service connects and null again after a disconnect; every method below uses
     * it without a null check.
     */
    private IInAppBillingService billingService;
    /**
     * Created on the thread that builds the helper, so posted toasts run on that thread's looper,
     * which is normally the UI thread.
     */
    private Handler handler;
    private boolean querying;
    private BillingCallback callback;
    private Activity activity;
    private ServiceConnection serviceConnection;

    public static BillingHelper create(Activity activity) {
        return new BillingHelper(activity);
    }

    private BillingHelper(Activity activity) {
        this.activity = activity;
        if (activity instanceof BillingCallback) {
            callback = (BillingCallback) activity;
        }
        handler = new Handler();

        // The service connection callbacks keep billingService current and signal readiness to the
        // activity once the binder arrives.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                if (callback != null) callback.onServiceReady();
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Any failure is caught, logged and reported to the user with a toast, including a service
     * that is not yet connected or a bundle without BUY_INTENT. The request code is 1001 for
     * "unlock_all" and 1000 for every other product, so the activity can tell the two apart in its
     * result handling.
     */
    public void purchase(String productId) {
        try {
            Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), // billing API version
                    productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    "unlock_all".equals(productId) ? 1001 : 1000,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getClass().getName() + "-" + e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.buy_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Every owned SKU is saved as a true preference flag named after the SKU, not only the one
     * asked about. The result is true if productId is owned, or if "unlock_all" is owned, since
     * that covers every product. A response code other than 0 raises RemoteException, and a
     * disconnected service raises NullPointerException.
     */
    public boolean queryPurchased(String productId) throws RemoteException {
        Logger.info("queryBuy start...");
        querying = true;
        Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", null);
        if (ownedItems.getInt("RESPONSE_CODE") == 0) {
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            for (String s : ownedSkus) {
                markPurchased(s);
            }
            boolean purchasedAll = ownedSkus.contains("unlock_all");
            querying = false;
            return ownedSkus.contains(productId) || purchasedAll;
        } else {
            querying = false;
            throw new RemoteException();
        }
    }

    private void markPurchased(String productId) {
        AppPreferences.setFlag(activity, productId, true);
    }

    /**
     * The bundle is passed straight to the service, so its layout must follow the billing API's
     * SKU query format.
     */
    public Bundle getSkuDetails(Bundle querySkus) throws RemoteException {
        return billingService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
    }

    public void disconnect() {
        if(serviceConnection != null) activity.unbindService(serviceConnection);
    }

    public interface BillingCallback {
        void onServiceReady();
    }
}
