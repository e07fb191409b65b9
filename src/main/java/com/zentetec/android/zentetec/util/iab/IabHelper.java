/*
 * Wraps the Play Store in-app billing service. startSetup binds the service, and its connection
 * callback keeps the stub in mService only when billing is supported. queryInventoryAsync and
 * launchPurchaseFlow both read mService and report "setup not done" while it is null. A purchase
 * started by launchPurchaseFlow stores its listener and request code, and the activity must pass
 * its onActivityResult arguments to handleActivityResult to finish it. dispose sets mDisposed and
 * unbinds; the connection callback and the posted inventory result check that flag before calling
 * a listener.
 */
package com.zentetec.android.zentetec.util.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API 3): binds it, queries the products owned
 * and their listings, and runs the purchase flow. Every listener is called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;

    /**
     * 0 and 3 are response codes of the billing service itself. The negative codes are made up in
     * this class and kept below zero, so one IabResult int can hold either kind.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_SETUP_NOT_DONE = -1010;

    /**
     * Used for the support check and for inventory queries; the purchase flow takes its item type
     * from the caller instead.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context mContext;
    /**
     * Posts inventory results from the worker thread back to the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so dispose can unbind. It is null when binding failed and after dispose.
     */
    private ServiceConnection mServiceConn;
    /**
     * Set only by a connection whose isBillingSupported answered OK. Otherwise it is reset to
     * null, which makes the other calls fail with IABHELPER_SETUP_NOT_DONE.
     */
    private IInAppBillingService mService;
    /**
     * Set by dispose and checked on connect and before an inventory result is delivered, so a
     * disposed helper calls no further listener from those paths.
     */
    private boolean mDisposed;

    /**
     * The pending purchase. handleActivityResult accepts a result only when its request code
     * matches here and a listener is still set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The key would check purchase signatures; the app keeps no check of them. */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept instead of ctx, so a bound service does not hold on to
        // an activity.
        mContext = ctx.getApplicationContext();
    }

    /** Binds the billing service and reports whether in-app products are supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the setup listener is
                // never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Stays "unavailable" if asInterface returned null, so a missing binder reads as
                // no billing.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any answer other than OK, including a remote exception, clears the stub, so
                // setup is all-or-nothing.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    mService = null;
                }
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        // The explicit package limits the bind to the Play Store app. Android rejects implicit
        // intents for binding services.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When bindService refuses, the listener is called right here on the caller's thread,
        // before startSetup returns.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Unbinds the service; listeners not yet called are dropped. */
    public void dispose() {
        // Set before unbinding so that results already posted to the handler are dropped.
        mDisposed = true;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // Without a listener, a later handleActivityResult returns false for the old request.
        mPurchaseListener = null;
    }

    /**
     * Queries the products owned and, when querySkuDetails is set, the listings of those and of
     * moreSkus, on a worker thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // The stub is read once, on the calling thread. The worker uses this copy even if dispose
        // clears mService meanwhile.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                // Setup has not finished or has failed, so no binder call is made and the listener
                // gets a null inventory.
                if (service == null) {
                    result = new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing setup is not done.");
                } else {
                    try {
                        inventory = queryInventory(service, querySkuDetails, moreSkus);
                    } catch (IabException e) {
                        result = e.getResult();
                    }
                }
                final IabResult r = result;
                final Inventory inv = inventory;
                // Only the listener call is posted. The binder calls ran on the worker thread so
                // they do not block the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A dispose between the query and this post suppresses the callback
                        // entirely.
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(r, inv);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Makes blocking binder calls on the worker thread. It turns remote and JSON errors into an
     * IabException that carries a result code.
     */
    private Inventory queryInventory(IInAppBillingService service, boolean querySkuDetails,
            List<String> moreSkus) throws IabException {
        String pkg = mContext.getPackageName();
        Inventory inv = new Inventory();
        try {
            String continueToken = null;
            do {
                // Purchases come in pages. Each reply may carry a continuation token, which is
                // sent back until it is null or empty.
                Bundle owned = service.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, continueToken);
                checkResponse(owned, "getPurchases");
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // A reply with an OK code but no data list counts as a bad response rather than an
                // empty inventory.
                if (data == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "getPurchases returned no purchase data.");
                }
                for (String json : data) {
                    // Purchases are keyed by sku, so a sku seen again on a later page replaces the
                    // earlier entry.
                    inv.addPurchase(new Purchase(json));
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && !continueToken.isEmpty());

            if (querySkuDetails) {
                // Owned skus come first, then moreSkus not already listed. For example, owned [a]
                // and moreSkus [a, b] query [a, b].
                ArrayList<String> skus = new ArrayList<>(inv.mPurchaseMap.keySet());
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) skus.add(sku);
                    }
                }
                // With nothing owned and no extra skus, getSkuDetails is not called at all.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = service.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
                    checkResponse(details, "getSkuDetails");
                    ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                    // A missing details list leaves the inventory without listings instead of
                    // failing.
                    if (list != null) {
                        for (String json : list) {
                            inv.addSkuDetails(new SkuDetails(json));
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            // Both failure kinds abandon the whole inventory, including any purchases already
            // read.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    private static void checkResponse(Bundle reply, String call) throws IabException {
        // A null reply is a bad response. A reply without RESPONSE_CODE is taken as OK.
        int response = reply == null ? IABHELPER_BAD_RESPONSE : reply.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, call + " failed.");
        }
    }

    /**
     * Starts the store's buy screen for the product; its result comes back through
     * {@link #handleActivityResult}, which calls the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult failure;
        // With no stub, the failure is reported through the listener instead of throwing.
        if (mService == null) {
            failure = new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing setup is not done.");
        } else {
            try {
                Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
                checkResponse(buy, "getBuyIntent");
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                // The request code and listener are stored before the buy screen starts, because
                // its result only arrives later through handleActivityResult.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // Passes an empty fill-in intent and zero flags, so the PendingIntent is sent as
                // the service built it.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            } catch (IabException e) {
                failure = e.getResult();
            } catch (RemoteException e) {
                failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
            } catch (IntentSender.SendIntentException e) {
                failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            }
            // Clears the listener stored above, so a stray activity result is not treated as this
            // failed purchase.
            mPurchaseListener = null;
        }
        Log.e(TAG, "Purchase of " + sku + " not started: " + failure);
        // On every failure the listener is called synchronously with a null purchase.
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes the result of the purchase flow started here. Returns false, and does nothing, for any
     * other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener check also covers mRequestCode still holding its default of 0 when no flow
        // was started.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so each purchase is reported once, even if
        // the listener starts a new flow.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // Missing result data is a bad response, while data without RESPONSE_CODE is taken as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Cancel wins over any response code in the data.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // The service's own code is passed on when it is not OK. A non-OK result code with an
            // OK response becomes IABHELPER_UNKNOWN_PURCHASE_RESPONSE. For example, RESULT_OK with
            // response 7 gives 7.
            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Problem purchasing item.");
        } else {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                // Missing or unparsable purchase JSON both leave purchase null, which is reported
                // as a bad response.
                purchase = json == null ? null : new Purchase(json);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data.", e);
            }
            result = purchase != null ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                    : new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }
}
