/*
 * Binds sponsor placements to item_sponsor rows. Rows come either through the recycler adapter or
 * inflated straight into a plain ViewGroup. SponsorView holds the image and text of one row and
 * fills them from the placement's sponsor.
 */
package com.zentetec.android.zentetec.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.SponsorPlacement;
import com.zentetec.android.zentetec.util.ImageCache;
import com.zentetec.android.zentetec.widget.RecyclerArrayAdapter;
import com.zentetec.android.zentetec.widget.RecyclerArrayViewHolder;

public class SponsorAdapter extends RecyclerArrayAdapter<SponsorPlacement, SponsorAdapter.SponsorView> {

	/**
	 * SponsorProvider also builds these holders directly, outside any adapter, through the
	 * package-visible constructor.
	 */
	public static class SponsorView extends RecyclerArrayViewHolder<SponsorPlacement> {
		private final ImageView image;
		private final TextView text;
		
		SponsorView(View itemView) {
			super(itemView);
			
			image = (ImageView)itemView.findViewById(R.id.item_sponsor_image);
			text = (TextView)itemView.findViewById(R.id.item_sponsor_text);
		}
		
		/**
		 * Neither position nor adapter is read, so callers may pass 0 and null. An empty image URL
		 * clears the image, so a reused row doesn't keep another sponsor's picture. Empty detail
		 * hides the text view.
		 */
		@Override
		public void onBindViewHolder(SponsorPlacement item, int position, RecyclerArrayAdapter<SponsorPlacement, ?> adapter) {

			if (!TextUtils.isEmpty(item.sponsor.imageUrl)) {
				ImageCache.fetchImage(item.sponsor.imageUrl, image);
			} else {
				image.setImageDrawable(null);
			}

			if (!TextUtils.isEmpty(item.sponsor.detail)) {
				text.setVisibility(View.VISIBLE);
				text.setText(item.sponsor.detail);
			} else {
				text.setVisibility(View.GONE);
			}
		}
	}
	
	
	@Override
	public SponsorView onCreateViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
		View itemView = inflater.inflate(R.layout.item_sponsor, parent, false);
		return new SponsorView(itemView);
	}

	/**
	 * Builds and binds one holder per item by index and attaches its view directly. The container
	 * gets one row per item present at the time of the call, and later changes to the items don't
	 * reach these rows.
	 */
	void addViewsToContainer(ViewGroup container) {
		for (int i = 0; i < getItemCount(); i++) {
			SponsorAdapter.SponsorView sponsorView = onCreateViewHolder(container, 0);
			bindViewHolder(sponsorView, i);
			container.addView(sponsorView.itemView);
		}
	}
}
