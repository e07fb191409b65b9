/*
 * Shows a dialog that lets the user pick a shot result and reports the choice. onAttach finds the
 * receiver, trying the host activity first and then the parent fragment. Each button click makes
 * one callback and then dismisses the dialog. onDetach drops the reference, so onClick expects the
 * dialog to be attached to a host that implements Callbacks.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.ActivityData;

/**
 * Dialog with one button per shot result (goal, save) and a cancel button. It reports the choice
 * to whichever host implements Callbacks.
 */
public class ATShotResultPickerDialogFragment extends DialogFragment
        implements View.OnClickListener {

    public interface Callbacks {
        void onShotResultSelected(ActivityData.ShotResult shotResult);
        void onShotResultCancelled();
    }

    private Callbacks mCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment puts the returned view into its dialog
        // itself.
        View rootView = inflater.inflate(R.layout.dialog_at_shot_result_picker, container, false);

        rootView.findViewById(R.id.at_shot_result_btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.at_shot_result_btn_goal).setOnClickListener(this);
        rootView.findViewById(R.id.at_shot_result_btn_save).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog fills the width and wraps its height, like the shot location picker.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // The switch only picks which callback to make; every click then falls through to dismiss,
        // so the dialog closes after a single report.
        switch (view.getId()) {
            case R.id.at_shot_result_btn_cancel:
                mCallbacks.onShotResultCancelled();
                break;
            case R.id.at_shot_result_btn_goal:
                mCallbacks.onShotResultSelected(ActivityData.ShotResult.Goal);
                break;
            case R.id.at_shot_result_btn_save:
                mCallbacks.onShotResultSelected(ActivityData.ShotResult.Save);
                break;
        }
        // Closing here means a cancel needs no extra handling by the host beyond the callback.
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity takes precedence over the parent fragment.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else if (getParentFragment() instanceof Callbacks) {
            // Used only when the activity does not implement Callbacks; if neither does,
            // mCallbacks stays null.
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached dialog keeps no reference to its former host.
        mCallbacks = null;
    }
}
