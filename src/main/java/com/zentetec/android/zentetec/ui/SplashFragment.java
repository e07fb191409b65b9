/*
 * Launch screen: inflates the splash layout and fills its sponsor container with the views for the
 * LAUNCH placement. On each resume it logs a page view and one impression event per launch
 * sponsor. The sponsor list is queried once for the views and again for the impressions.
 */
package com.zentetec.android.zentetec.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.SponsorPlacement;

public class SplashFragment extends Fragment {

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public SplashFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
		
		ViewGroup sponsorContainer = (ViewGroup)rootView.findViewById(R.id.splash_sponsor_container);
		
		SponsorProvider provider = new SponsorProvider();
		View view = provider.createView(getActivity(), SponsorPlacement.Placement.LAUNCH);
		sponsorContainer.addView(view);
		
		return rootView;
	}

	@Override
	public void onResume(){
		super.onResume();

		((USAHMobileCoachApplication)getActivity().getApplication()).getAnalytics().trackPage(getActivity(), "launch", "launch", null);

		// This runs on every resume, so coming back to this screen logs the impressions again.
		SponsorProvider sponsorProvider = new SponsorProvider();
		sponsorProvider.reportSponsorImpressions(getActivity(), SponsorPlacement.Placement.LAUNCH);		
	}
}
