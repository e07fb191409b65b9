/*
 * Wraps an AppCompat AlertDialog in a DialogFragment whose title, message and button texts travel
 * in the fragment arguments as a Parcelable Builder. A caller fills in the Builder, and create()
 * or show() stores it under a fixed key. onCreate reads it back, and onCreateDialog asks it to
 * build the dialog with listeners that forward button presses to Callbacks. Callbacks come from
 * the parent fragment or else the activity at attach time, or from setCallbacks.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zentetec.android.zentetec.R;

/**
 * Display any {@linkplain androidx.appcompat.app.AlertDialog} configurable through a {@linkplain android.os.Bundle}.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface Callbacks {
        void onPositiveButtonPressed(AlertDialogFragment fragment);
        void onNegativeButtonPressed(AlertDialogFragment fragment);
    }

    private Builder mBuilder;
    private Callbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is Builder.class.toString(), the same string create() writes under. Without a
        // Builder there, the fragment fails here with IllegalStateException rather than later in
        // onCreateDialog.
        mBuilder = getArguments().getParcelable(Builder.class.toString());
        if (mBuilder == null) {
            throw new IllegalStateException("builder is missing");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mBuilder.createDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Presses are forwarded only while a callback is set. With none set, the
                        // button still closes the dialog as AlertDialog buttons do.
                        if (mCallbacks != null) {
                            mCallbacks.onPositiveButtonPressed(AlertDialogFragment.this);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallbacks != null) {
                            mCallbacks.onNegativeButtonPressed(AlertDialogFragment.this);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final Fragment parentFragment = getParentFragment();
        // A parent fragment that implements Callbacks takes precedence over the activity.
        if (parentFragment != null && parentFragment instanceof Callbacks) {
            mCallbacks = (Callbacks) parentFragment;
        } else if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    /**
     * Lets a caller attach a listener directly. A later onAttach replaces it when the parent
     * fragment or activity implements Callbacks, and onDetach clears it.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Holds only strings, so it can be written to a Parcel and stored in the arguments. A null or
     * empty field means that element is left out of the dialog.
     */
    public static class Builder implements Parcelable {
        private String mTitle;
        private String mMessage;
        private String mBtnPositive;
        private String mBtnNegative;

        public static final Creator<Builder> CREATOR = new Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        public Builder() {

        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: title, message,
         * positive, negative. Changing one order without the other mixes up the texts.
         */
        public Builder(Parcel in) {
            mTitle = in.readString();
            mMessage = in.readString();
            mBtnPositive = in.readString();
            mBtnNegative = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mTitle);
            dest.writeString(mMessage);
            dest.writeString(mBtnPositive);
            dest.writeString(mBtnNegative);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText) {
            mBtnPositive = positiveButtonText;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText) {
            mBtnNegative = negativeButtonText;
            return this;
        }

        /**
         * Each call makes a new fragment whose arguments hold this Builder under the key that
         * onCreate reads.
         */
        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable(Builder.class.toString(), this);
            fragment.setArguments(arguments);
            return fragment;
        }

        public void show(FragmentManager fragmentManager, String tag) {
            AlertDialogFragment dialogFragment = create();
            dialogFragment.show(fragmentManager, tag);
        }

        public AlertDialog createDialog(Context context,
                DialogInterface.OnClickListener positiveListener,
                DialogInterface.OnClickListener negativeListener) {

            // Every dialog built here uses the app's alert dialog style resource.
            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    R.style.AppTheme_AlertDialog);

            // TextUtils.isEmpty is true for both null and an empty string, so in either case the
            // title is skipped; the message and both buttons follow the same rule. For example, a
            // Builder with only a message and positive text yields a one-button dialog with no
            // title.
            if (!TextUtils.isEmpty(mTitle)) {
                builder.setTitle(mTitle);
            }

            if (!TextUtils.isEmpty(mMessage)) {
                builder.setMessage(mMessage);
            }

            if (!TextUtils.isEmpty(mBtnPositive)) {
                builder.setPositiveButton(mBtnPositive, positiveListener);
            }

            if (!TextUtils.isEmpty(mBtnNegative)) {
                builder.setNegativeButton(mBtnNegative, negativeListener);
            }

            return builder.create();
        }
    }
}
