/*
 * Holds one media type string, given to newInstance as an argument and read back in onCreate into
 * mMediaType. onCreateView simply defers to the base Fragment.
 */
package com.zentetec.android.zentetec.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment for a single media type, passed as an argument.
 */
public class MediaGroupFragment extends Fragment {
    public static final String ARG_MEDIA_TYPE = "media_type";

    private String mMediaType;

    public static MediaGroupFragment newInstance(String mediaType) {
        MediaGroupFragment fragment = new MediaGroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MEDIA_TYPE, mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument bundle is set only by newInstance, so instances are created through it.
        mMediaType = getArguments().getString(ARG_MEDIA_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
