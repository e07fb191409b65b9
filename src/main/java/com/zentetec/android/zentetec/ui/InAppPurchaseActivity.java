/*
 * Base activity that hands in-app purchase work to an InAppPurchaseHelper, which it creates in
 * onPostCreate and registers itself with as the callbacks. Pause, destroy and activity results are
 * forwarded to the helper. Subclasses reach the inventory and purchase flow through the protected
 * methods and override the two empty callbacks.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A base class for activities that require in-app purchase.
 */
public class InAppPurchaseActivity extends AppCompatActivity implements InAppPurchaseHelper.Callbacks {

    private InAppPurchaseHelper mInAppPurchaseHelper;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Created in onPostCreate, after onCreate has finished, so a subclass's onCreate runs
        // before the helper exists.
        mInAppPurchaseHelper = new InAppPurchaseHelper(this, this);
    }

    @Override
    protected void onPause() {
        // The helper pauses before the activity's own pause.
        mInAppPurchaseHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is destroyed after the activity's own onDestroy.
        mInAppPurchaseHelper.onDestroy();
    }

    protected InAppPurchaseHelper.UsahInventory getInventory() {
        return mInAppPurchaseHelper.getInventory();
    }

    protected void showInventory() {
        mInAppPurchaseHelper.showInventory(this);
    }

    protected void purchaseItem(String item) {
        mInAppPurchaseHelper.purchaseItem(item, this);
    }

    protected boolean isInventoryLoading() {
        // A helper that has not been created yet counts as still loading.
        return mInAppPurchaseHelper == null || mInAppPurchaseHelper.isInventoryLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first chance at every result. When it reports handling one, the
        // superclass never sees it.
        if (mInAppPurchaseHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty by default, and subclasses override it to react to a finished purchase.
     */
    @Override
    public void onPurchaseCompleted() {

    }

    /**
     * Empty by default, and subclasses override it to use the inventory once it has loaded.
     */
    @Override
    public void onInventoryLoaded() {

    }

}
