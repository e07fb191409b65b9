/*
 * Dialog that asks for a shot location: five location buttons and a cancel button all route to
 * onClick, which reports the choice through Callbacks and then dismisses the dialog. The callback
 * target is found in onAttach, where the host activity is preferred and the parent fragment is the
 * fallback, and it is cleared in onDetach.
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

public class ATShotLocationPickerDialogFragment extends DialogFragment
        implements View.OnClickListener {

    public interface Callbacks {
        void onShotLocationSelected(ActivityData.ShotLocation location);
        void onShotLocationCancelled();
    }

    private Callbacks mCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_at_shot_location_picker, container, false);

        // The fragment itself listens to every button, so all six share onClick.
        rootView.findViewById(R.id.at_shot_location_btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.at_shot_location_btn_top_left).setOnClickListener(this);
        rootView.findViewById(R.id.at_shot_location_btn_top_right).setOnClickListener(this);
        rootView.findViewById(R.id.at_shot_location_btn_wide_left).setOnClickListener(this);
        rootView.findViewById(R.id.at_shot_location_btn_wide_right).setOnClickListener(this);
        rootView.findViewById(R.id.at_shot_location_btn_house).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes the dialog window full width and as tall as its content. By onResume the dialog
        // and its window exist.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        // An id that matches no case reports nothing, but the dialog is still dismissed below.
        switch (view.getId()) {
            case R.id.at_shot_location_btn_cancel:
                mCallbacks.onShotLocationCancelled();
                break;
            case R.id.at_shot_location_btn_top_left:
                mCallbacks.onShotLocationSelected(ActivityData.ShotLocation.TopLeft);
                break;
            case R.id.at_shot_location_btn_top_right:
                mCallbacks.onShotLocationSelected(ActivityData.ShotLocation.TopRight);
                break;
            case R.id.at_shot_location_btn_wide_left:
                mCallbacks.onShotLocationSelected(ActivityData.ShotLocation.WideLeft);
                break;
            case R.id.at_shot_location_btn_wide_right:
                mCallbacks.onShotLocationSelected(ActivityData.ShotLocation.WideRight);
                break;
            case R.id.at_shot_location_btn_house:
                mCallbacks.onShotLocationSelected(ActivityData.ShotLocation.House);
                break;
        }
        // Dismissal follows the callback for every button, cancel included.
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity wins when both it and the parent fragment implement Callbacks. If neither
        // does, mCallbacks stays null.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else if (getParentFragment() != null && getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached dialog keeps no reference to its host.
        mCallbacks = null;
    }
}
