/*
 * Shows a looping photo slideshow. The fragment builds a ViewFlipper in code and fills it with one
 * center-cropped ImageView per drawable id. The flipper then cycles on a timer with cross-fades.
 * The ids come from the arguments written by newInstance, and a built-in list is used only when no
 * arguments bundle was set.
 */
package com.zentetec.android.zentetec.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.zentetec.android.zentetec.R;

public class PhotoGalleryFragment extends Fragment {

    /**
     * Time between flips; the 1200 ms fades run at each flip.
     */
    private static final int SLIDESHOW_SPEED_MS = 4000;
    private static final int TRANSITION_SPEED_MS = 1200;
    public static final String ARG_IMAGE_RESOURCE_IDS = "image_resource_ids";

    private int[] mImageResourceIds;

    private ViewFlipper mFlipper;

    public PhotoGalleryFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param imageResourceIds An array of resource ids for the photos to display.
     * @return A new instance of fragment PhotoGalleryFragment.
     */
    public static PhotoGalleryFragment newInstance(int... imageResourceIds) {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        Bundle args = new Bundle();
        // Calling with no ids stores an empty array, which still counts as arguments, so onCreate
        // then shows no photos rather than the built-in list.
        args.putIntArray(ARG_IMAGE_RESOURCE_IDS, imageResourceIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments occurs when the fragment is made with the constructor directly rather than
        // through newInstance.
        if (getArguments() != null) {
            mImageResourceIds = getArguments().getIntArray(ARG_IMAGE_RESOURCE_IDS);
        } else {
            mImageResourceIds = new int[] {
                    R.drawable.temp_photo_4,R.drawable.temp_photo_3,R.drawable.temp_photo_2,
                    R.drawable.temp_photo};
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFlipper = new ViewFlipper(getContext());
        // The incoming view fades in while the outgoing one fades out over the same duration,
        // giving a cross-fade.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(TRANSITION_SPEED_MS);
        mFlipper.setInAnimation(fadeIn);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(TRANSITION_SPEED_MS);
        mFlipper.setOutAnimation(fadeOut);
        mFlipper.setFlipInterval(SLIDESHOW_SPEED_MS);

        return mFlipper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mFlipper exists.
        configureSlideshow();
    }

    private void configureSlideshow() {
        // Clears earlier children so that repeated setup does not duplicate photos.
        mFlipper.removeAllViews();
        for (int imageResourceId : mImageResourceIds) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(imageResourceId);
            mFlipper.addView(imageView);
        }
        // With zero or one photo there is nothing to cycle to, so the flipper is kept still. Two
        // or more start the timer.
        if (mImageResourceIds.length < 2) {
            mFlipper.stopFlipping();
        } else {
            mFlipper.startFlipping();
        }
    }
}
