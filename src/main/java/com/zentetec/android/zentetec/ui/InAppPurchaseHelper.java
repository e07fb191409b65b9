/*
 * Wraps the in-app billing helper for three video SKUs. The constructor starts billing setup, and
 * only when setup succeeds does it query purchases and SKU details for all three SKUs in the
 * background. The query listener wraps the result in a UsahInventory, clears the loading flag and
 * calls Callbacks.onInventoryLoaded; after that, showInventory opens the inventory dialog or an
 * error dialog. purchaseItem starts the purchase flow, whose result reaches
 * mPurchaseFinishedListener only if the host activity forwards its activity results through
 * onActivityResult. onDestroy disposes and nulls the billing helper, which the setup and inventory
 * listeners check before they go on.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.util.iab.IabHelper;
import com.zentetec.android.zentetec.util.iab.IabResult;
import com.zentetec.android.zentetec.util.iab.Inventory;
import com.zentetec.android.zentetec.util.iab.Purchase;
import com.zentetec.android.zentetec.util.iab.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchaseHelper
{
    /**
     * Implemented by the owner. onInventoryLoaded fires after a query whether it succeeded or
     * failed. onPurchaseCompleted fires after a successful purchase result has been passed to the
     * inventory.
     */
    public interface Callbacks
    {
        void onInventoryLoaded();
        void onPurchaseCompleted();
    }

    /**
     * Fragment-manager tags for the two dialogs that showInventory can open.
     */
    private static final String DIALOG_IAB_ERROR = "iab_error";
    private static final String DIALOG_INVENTORY = "inventory";
    /**
     * Request code given to launchPurchaseFlow. The billing helper uses it when onActivityResult
     * hands results to handleActivityResult.
     */
    private static final int REQUEST_PURCHASE = 0x1001;

    public static final String SKU_VIDEOS_ON_ICE = "org.zentetec.mobilecoach.onice";
    public static final String SKU_VIDEOS_OFF_ICE = "org.zentetec.mobilecoach.dryland";
    /**
     * The bundle SKU; UsahInventory.onPurchasesUpdated treats it as owning both other SKUs.
     */
    public static final String SKU_VIDEOS_ON_OFF_ICE = "org.zentetec.mobilecoach.fulldvd";

    private Callbacks mCallbacks;
    private UsahInventory mInventory;
    /**
     * True from construction until the query listener runs. If billing setup fails, no query
     * starts, so this stays true and mInventory stays null.
     */
    private boolean mIsInventoryLoading;
    /**
     * Held only so onPause can dismiss the dialog that showInventory opened.
     */
    private InventoryDialogFragment mInventoryDialog;

    private IabHelper mIabHelper;

    public InAppPurchaseHelper(final Context context, final Callbacks callbacks)
    {
        mCallbacks = callbacks;
        mIsInventoryLoading = true;

        mIabHelper = new IabHelper(context, base64EncodedPublicKey());
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(final IabResult result)
            {
                // A failed setup is only logged. No callbacks fire, and showInventory will show
                // the error dialog because no inventory exists.
                if (!result.isSuccess()) {
                    Log.d("USAH", "Problem setting up In-app Billing: " + result);
                    return;
                }

                List<String> skus = new ArrayList<>();
                skus.add(SKU_VIDEOS_ON_ICE);
                skus.add(SKU_VIDEOS_OFF_ICE);
                skus.add(SKU_VIDEOS_ON_OFF_ICE);

                // onDestroy may have disposed and nulled the helper before setup finished, so the
                // query is skipped in that case.
                if (mIabHelper != null) {
                    // The true argument asks for SKU details as well as purchases; the dialog
                    // needs those details for each row's title, description and price.
                    mIabHelper.queryInventoryAsync(true, skus, mInventoryFinishedListener);
                }
            }
        });
    }

    private String base64EncodedPublicKey()
    {
        String key = "";
        key += "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";
        return key;
    }
    /**
     * Must be called from the host activity's onActivityResult. Returns false once onDestroy has
     * run; otherwise it returns whatever the billing helper reports about handling the result.
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return mIabHelper != null && mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses and forgets the dialog opened by showInventory. The user has to call showInventory
     * again to see it.
     */
    public void onPause() {
        if (mInventoryDialog != null) {
            mInventoryDialog.dismiss();
            mInventoryDialog = null;
        }
    }

    /**
     * After this call, getInventory returns null and onActivityResult returns false. A later query
     * result will not reach onInventoryLoaded, because the listener checks mIabHelper.
     */
    public void onDestroy()
    {
        if (mIabHelper != null) {
            mIabHelper.dispose();
        }
        mIabHelper = null;
        mInventory = null;
    }

    // Listener that's called when we finish querying the items we own
    IabHelper.QueryInventoryFinishedListener mInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs on success and on failure. If inventory is null, the wrapper owns nothing and its
        // getInventory returns null, so showInventory falls back to the error dialog.
        public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
            Log.d("USAH", "Query inventory finished.");
            mIsInventoryLoading = false;
            mInventory = new UsahInventory(inventory);

            if (result.isFailure()) {
                Log.e("USAH", "Failed to query inventory: " + result);
            } else {
                Log.v("USAH", "Inventory loaded.");
            }

            // Callbacks fire only while the helper has not been destroyed.
            if (mIabHelper != null && mCallbacks != null) {
                mCallbacks.onInventoryLoaded();
            }
        }
    };

    public UsahInventory getInventory()
    {
        return mInventory;
    }

    public boolean isInventoryLoading()
    {
        return mIsInventoryLoading;
    }

    /**
     * Opens the purchase list only when a billing inventory is loaded. While still loading, after
     * a failed setup, or after onDestroy, it shows the untitled error dialog instead.
     */
    public void showInventory(final FragmentActivity activity)
    {
        if (mInventory != null && mInventory.getInventory() != null)
        {
            // hit the "purchase" analytics page
            USAHMobileCoachApplication application = (USAHMobileCoachApplication)activity.getApplication();
            application.getAnalytics().trackPage(activity, "purchase", "purchase", null);

            // The dialog gets its inventory from the activity through
            // InventoryDialogFragment.Callbacks, so the activity must implement that interface.
            mInventoryDialog = new InventoryDialogFragment();
            mInventoryDialog.show(activity.getSupportFragmentManager(), DIALOG_INVENTORY);
        }
        else
        {
            ErrorDialogFragment df = ErrorDialogFragment.newInstance(null,
                    activity.getString(R.string.dialog_iab_error_msg),
                    activity.getString(R.string.dialog_iab_error_btn_dismiss));
            df.show(activity.getSupportFragmentManager(), DIALOG_IAB_ERROR);
        }
    }

    /**
     * Expects the inventory to be loaded and onDestroy not to have run, because both mInventory
     * and mIabHelper are dereferenced here.
     */
    public void purchaseItem(final String sku, final Activity activity)
    {
        // set up some data for the purchase....
        String payload = mInventory.generateDeveloperPayload(sku);

        Log.d("USAH", "Launching purchase flow for " + sku);
        // Buys the SKU as a one-time in-app item. The outcome reaches mPurchaseFinishedListener
        // once onActivityResult forwards the REQUEST_PURCHASE result.
        mIabHelper.launchPurchaseFlow(activity, sku, "inapp",
                REQUEST_PURCHASE, mPurchaseFinishedListener, payload);
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failure returns without touching the inventory or callbacks. On success,
        // onPurchaseCompleted is called after onPurchaseFinished returns, whatever that method
        // decided.
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            Log.d("USAH", "Purchase finished: " + result);

            if (result.isFailure()) {
                Log.e("USAH", "Error purchasing: " + result);
                return;
            }

            mInventory.onPurchaseFinished(purchase);
            if (mCallbacks != null) {
                mCallbacks.onPurchaseCompleted();
            }
        }
    };

    /**
     * Turns a billing Inventory into three owned flags. It also keeps a fixed display list of SKUs
     * and a purchased-SKU list that onPurchasesUpdated rebuilds from the flags.
     */
    public static class UsahInventory
    {
        private Inventory mInventory;
        private List<String> mInventorySkus;
        private List<String> mPurchasedSkus;

        private boolean mHasFullDvdPurchase;
        private boolean mHasOnIcePurchase;
        private boolean mHasDrylandPurchase;

        public UsahInventory(final Inventory inventory)
        {
            mInventory = inventory;
            // Display order is on-ice, dryland, then full; the dialog rows follow this order.
            mInventorySkus = new ArrayList<>();
            mPurchasedSkus = new ArrayList<>();

            mInventorySkus.add(SKU_VIDEOS_ON_ICE);
            mInventorySkus.add(SKU_VIDEOS_OFF_ICE);
            mInventorySkus.add(SKU_VIDEOS_ON_OFF_ICE);

            // A null inventory leaves all three flags false, so the purchased list comes out
            // empty.
            if (inventory != null)
            {
                // get each purchase
                Purchase p = inventory.getPurchase(SKU_VIDEOS_ON_OFF_ICE);
                // A flag is set only when the inventory holds a purchase for that SKU and
                // verifyDeveloperPayload accepts it.
                mHasFullDvdPurchase = p != null && verifyDeveloperPayload(p);

                p = inventory.getPurchase(SKU_VIDEOS_ON_ICE);
                mHasOnIcePurchase = p != null && verifyDeveloperPayload(p);

                p = inventory.getPurchase(SKU_VIDEOS_OFF_ICE);
                mHasDrylandPurchase = p != null && verifyDeveloperPayload(p);
            }

            onPurchasesUpdated();
        }

        /**
         * An unknown SKU falls through to default and sets no flag, but the purchased list is
         * still rebuilt.
         */
        void onPurchaseFinished(final Purchase purchase)
        {
            // first verify the purchase
            if (!verifyDeveloperPayload(purchase))
            {
                Log.e("USAH", "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d("USAH", "Purchase successful.");

            // mark the purchased sku
            switch (purchase.getSku())
            {
                case SKU_VIDEOS_ON_ICE:
                    mHasOnIcePurchase = true;
                    break;

                case SKU_VIDEOS_OFF_ICE:
                    mHasDrylandPurchase = true;
                    break;

                case SKU_VIDEOS_ON_OFF_ICE:
                    mHasFullDvdPurchase = true;
                    break;

                default:
                    break;
            }

            onPurchasesUpdated();
        }

        /**
         * Flags only change from false to true here. Example: owning on-ice and dryland sets full,
         * giving the list [on-ice, dryland, full]. Owning only full sets the other two, giving the
         * same list. Owning only on-ice gives [on-ice].
         */
        void onPurchasesUpdated()
        {
            // the full DVD covers both on-ice and dryland, and both together count as the full DVD
            if (mHasFullDvdPurchase) {
                mHasOnIcePurchase = true;
                mHasDrylandPurchase = true;
            } else if (mHasOnIcePurchase && mHasDrylandPurchase) {
                mHasFullDvdPurchase = true;
            }


            // finally, update the list of purchased items...
            mPurchasedSkus.clear();
            if (mHasOnIcePurchase) {
                mPurchasedSkus.add(SKU_VIDEOS_ON_ICE);
            }
            if (mHasDrylandPurchase) {
                mPurchasedSkus.add(SKU_VIDEOS_OFF_ICE);
            }
            if (mHasFullDvdPurchase) {
                mPurchasedSkus.add(SKU_VIDEOS_ON_OFF_ICE);
            }
        }

        Inventory getInventory() {
            return mInventory;
        }

        /**
         * Returns the internal list itself, so callers see later changes.
         */
        List<String> getInventorySkus() {
            return mInventorySkus;
        }

        /**
         * Returns the live list, which onPurchasesUpdated clears and refills in place.
         */
        List<String> getPurchasedSkus() {
            return mPurchasedSkus;
        }

        SkuDetails getSkuDetails(final String sku)
        {
            // Null when no billing inventory was given; InventoryAdapter skips SKUs that have null
            // details.
            return mInventory != null ? mInventory.getSkuDetails(sku) : null;
        }

        String generateDeveloperPayload(final String sku)
        {
            return "pleasedontsteal";
        }

        boolean verifyDeveloperPayload(final Purchase purchase)
        {
            return true;
        }
    }

    /**
     * Simple dialog fragment showing an error message
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public static final String ARG_TITLE = "title";
        public static final String ARG_MSG = "msg";
        public static final String ARG_BTN_DISMISS = "btn_dismiss";

        private String mTitle;
        private String mMsg;
        private String mBtnDismiss;

        /**
         * The values go into the arguments bundle because the framework recreates fragments with
         * the no-argument constructor and restores only their arguments. A null title gives a
         * dialog without a title.
         */
        public static ErrorDialogFragment newInstance(final String title,
                                                      final String msg,
                                                      final String btnDismiss)
        {
            ErrorDialogFragment df = new ErrorDialogFragment();

            Bundle args = new Bundle();
            args.putString(ARG_TITLE, title);
            args.putString(ARG_MSG, msg);
            args.putString(ARG_BTN_DISMISS, btnDismiss);
            df.setArguments(args);

            return df;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read in onCreate, which runs before onCreateDialog, so the builder sees these
            // values. This also works after the fragment is recreated.
            mTitle = getArguments().getString(ARG_TITLE);
            mMsg = getArguments().getString(ARG_MSG);
            mBtnDismiss = getArguments().getString(ARG_BTN_DISMISS);
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(mTitle)
                    .setMessage(mMsg)
                    .setNegativeButton(mBtnDismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
        }
    }
}
