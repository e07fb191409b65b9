/*
 * Shows the billing inventory as a list of SKU rows inside a styled dialog. The host activity must
 * implement Callbacks: onAttach stores it, onCreate asks it for the UsahInventory that fills the
 * adapter, and a row's price button passes that row's SKU to onPurchaseSku. Rows exist only for
 * SKUs that have details in the inventory. Owned SKUs show a purchased label in place of the
 * button.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.util.iab.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for displaying the In App inventory
 */
public class InventoryDialogFragment extends DialogFragment
{
    public interface Callbacks
    {
        InAppPurchaseHelper.UsahInventory onInventoryRequest();
        void onPurchaseSku(final String sku);
    }

    private InventoryAdapter mAdapter;
    /**
     * Set in onAttach and cleared in onDetach; the button click handler checks it for null.
     */
    private Callbacks mCallbacks;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run at this point, so getActivity is available for the adapter's
        // inflater and mCallbacks is normally set.
        mAdapter = new InventoryAdapter(this);

        // set up the inventory if we have it
        if (mCallbacks != null) {
            mAdapter.setInventory(mCallbacks.onInventoryRequest());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The bare ListView becomes the dialog's content; onCreateDialog only supplies the styled
        // window.
        ListView root = new ListView(getActivity());
        root.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.InventoryDialog);
    }

    /**
     * Fails at attach time when the host activity does not implement Callbacks.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // make sure the Activity implements our callbacks
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public static class InventoryAdapter extends BaseAdapter
    {
        private InventoryDialogFragment mFragment;
        private LayoutInflater mInflater;

        private InAppPurchaseHelper.UsahInventory mInventory;
        /**
         * Only non-null details, in the inventory's SKU order, so the row count can be smaller
         * than three.
         */
        private List<SkuDetails> mSkuDetails;

        public static class ViewHolder
        {
            TextView title;
            TextView purchased;
            TextView description;
            Button btnPurchase;
        }

        /**
         * The fragment must be attached, because the inflater comes from its activity.
         */
        public InventoryAdapter(final InventoryDialogFragment fragment)
        {
            mFragment = fragment;
            mInflater = LayoutInflater.from(fragment.getActivity());
            mSkuDetails = new ArrayList<>();
        }

        /**
         * A null inventory empties the list so getCount returns 0. Example: if only the full SKU
         * has details, one row shows.
         */
        public void setInventory(final InAppPurchaseHelper.UsahInventory inventory)
        {
            mInventory = inventory;

            // Update the inventory details list
            mSkuDetails.clear();
            if (mInventory != null) {
                for (String sku : mInventory.getInventorySkus()) {
                    SkuDetails details = mInventory.getSkuDetails(sku);
                    if (details != null) {
                        mSkuDetails.add(details);
                    }
                }
            }

            // Update the view
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mSkuDetails.size();
        }

        @Override
        public Object getItem(final int position) {
            return mSkuDetails.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;

            // initialize a new view if needed
            if (view == null) {
                view = mInflater.inflate(R.layout.item_purchase, null, false);
                holder = new ViewHolder();
                holder.title = (TextView)view.findViewById(R.id.item_purchase_title);
                holder.purchased = (TextView)view.findViewById(R.id.item_purchase_purchased);
                holder.description = (TextView)view.findViewById(R.id.item_purchase_description);
                holder.btnPurchase = (Button)view.findViewById(R.id.item_purchase_btn_purchase);

                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // grab the details
            final SkuDetails details = mSkuDetails.get(position);
            holder.title.setText(details.getTitle());
            holder.description.setText(details.getDescription());

            // mInventory is non-null here, because rows exist only after setInventory was given a
            // non-null inventory.
            final boolean isPurchased = mInventory.getPurchasedSkus().contains(details.getSku());
            if (isPurchased)
            {
                // show the purchased view (and hide the Purchase button)
                holder.btnPurchase.setVisibility(View.INVISIBLE);
                holder.purchased.setVisibility(View.VISIBLE);
            }
            else
            {
                // show the Purchase button (and hide the Purchased view)
                holder.btnPurchase.setVisibility(View.VISIBLE);
                holder.purchased.setVisibility(View.GONE);
                holder.btnPurchase.setText(details.getPrice());
                // The listener reads the SKU back from the clicked view's tag, so a recycled
                // button always buys the SKU of its current row.
                holder.btnPurchase.setTag(details.getSku());
                holder.btnPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view)
                    {
                        String sku = (String)view.getTag();
                        // Clicks made after the fragment has detached are ignored.
                        if (mFragment != null && mFragment.mCallbacks != null) {
                            mFragment.mCallbacks.onPurchaseSku(sku);
                        }
                    }
                });
            }

            // Clears any listener on a recycled row, so only the button reacts to clicks.
            view.setOnClickListener(null);
            return view;
        }
    }
}
