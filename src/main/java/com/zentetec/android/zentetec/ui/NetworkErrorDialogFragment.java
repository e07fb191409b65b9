/*
 * Shows a network error dialog with retry and quit buttons. It reports the user's choice to the
 * host activity when that activity implements NetworkErrorDialogCallbacks; otherwise the buttons
 * only close the dialog. Retry calls onNetworkDialogRetry. Quit reports
 * onNetworkDialogClosed(true), and cancelling with back reports onNetworkDialogClosed(false).
 */
package com.zentetec.android.zentetec.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zentetec.android.zentetec.R;

public class NetworkErrorDialogFragment extends DialogFragment {
    private NetworkErrorDialogCallbacks mCallbacks;

    public interface NetworkErrorDialogCallbacks {
        void onNetworkDialogRetry();
        void onNetworkDialogClosed(boolean cancel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity parent = getActivity();
        // Resolved each time the dialog is built, so a recreated host activity is picked up. A
        // host that does not implement the interface leaves mCallbacks null, and every report is
        // skipped.
        if (parent instanceof NetworkErrorDialogCallbacks) {
            mCallbacks = (NetworkErrorDialogCallbacks) parent;
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_network_error_title))
                .setMessage(getString(R.string.dialog_network_error_msg))
                .setPositiveButton(getString(R.string.dialog_network_error_btn_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mCallbacks != null) {
                                    mCallbacks.onNetworkDialogRetry();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_network_error_btn_quit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mCallbacks != null) {
                                    mCallbacks.onNetworkDialogClosed(true);
                                }
                            }
                        })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touching outside no longer dismisses the dialog, so back is the remaining way to cancel
        // it, and that reaches onCancel.
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Runs for a cancel, not for button clicks, which dismiss without cancelling. The false flag
     * tells the host the quit button was not used.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCallbacks != null) {
            mCallbacks.onNetworkDialogClosed(false);
        }
    }
}
