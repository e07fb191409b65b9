/*
 * Shows one image described by an ImageObject passed in the fragment arguments. newInstance wraps
 * the object with Parceler, and onCreate unwraps it, so the fragment has to be created through
 * newInstance. onCreateView prefers the remote imageUrl, prefixed with a fixed base address. It
 * falls back to the local content path parsed as a Uri, and if both are empty the ImageView is
 * left without an image.
 */
package com.zentetec.android.zentetec.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ImageObject;
import com.zentetec.android.zentetec.util.ImageCache;

import org.parceler.Parcels;

public class ImageFragment extends Fragment {

    public static final String ARG_IMAGE = "image";

    private ImageObject mImage;

    public static ImageFragment newInstance(ImageObject image) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE, Parcels.wrap(image));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs again after the fragment is recreated, because the arguments bundle is kept with
        // the fragment.
        mImage = (ImageObject) Parcels.unwrap(getArguments().getParcelable(ARG_IMAGE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        // A relative imageUrl is joined onto the fixed base address, so it must not start with a
        // slash if a doubled slash is to be avoided.
        if (!TextUtils.isEmpty(mImage.imageUrl)) {
            String imageUrl = "https://media.example/" + mImage.imageUrl;
            ImageCache.fetchImage(imageUrl, image);
        } else {
            // Load local image from URI
            if (!TextUtils.isEmpty(mImage.localContentPath)) {
                // The local path is parsed as a content Uri string rather than treated as a file
                // path.
                ImageCache.fetchImage(Uri.parse(mImage.localContentPath), image);
            }
        }

        return view;
    }

}
