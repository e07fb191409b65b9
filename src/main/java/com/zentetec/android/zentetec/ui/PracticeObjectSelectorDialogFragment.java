/*
 * Shows a title-less dialog with five buttons: text, skill, video, whiteboard and image. Each
 * button calls the matching Callbacks method, then the dialog closes. The callbacks come from the
 * parent fragment when it implements them, otherwise from the activity. They are cleared on
 * detach.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zentetec.android.zentetec.R;

public class PracticeObjectSelectorDialogFragment extends DialogFragment implements View.OnClickListener {

    private Callbacks mCallbacks;

    public static interface Callbacks {
        public void onWhiteboardObjectSelected();
        public void onImageObjectSelected();
        public void onTextObjectSelected();
        public void onSkillObjectSelected();
        public void onVideoObjectSelected();
    }

    public PracticeObjectSelectorDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before any content is set on the window, which is why it comes
        // before the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_practice_object_selector, container, false);
        root.findViewById(R.id.practice_object_selector_btn_text).setOnClickListener(this);
        root.findViewById(R.id.practice_object_selector_btn_skill).setOnClickListener(this);
        root.findViewById(R.id.practice_object_selector_btn_video).setOnClickListener(this);
        root.findViewById(R.id.practice_object_selector_btn_whiteboard).setOnClickListener(this);
        root.findViewById(R.id.practice_object_selector_btn_image).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        // A click from any other view only dismisses the dialog.
        switch (view.getId()) {
            case R.id.practice_object_selector_btn_image:
                mCallbacks.onImageObjectSelected();
                break;

            case R.id.practice_object_selector_btn_skill:
                mCallbacks.onSkillObjectSelected();
                break;

            case R.id.practice_object_selector_btn_text:
                mCallbacks.onTextObjectSelected();
                break;

            case R.id.practice_object_selector_btn_video:
                mCallbacks.onVideoObjectSelected();
                break;

            case R.id.practice_object_selector_btn_whiteboard:
                mCallbacks.onWhiteboardObjectSelected();
                break;

            default:
                break;
        }
        // no matter what, dismiss the dialog
        getDialog().dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        // A parent fragment that implements Callbacks takes priority over the activity. If neither
        // implements it, mCallbacks stays null.
        super.onAttach(activity);
        // In case of a parent fragment, get callbacks from fragment.
        // Otherwise, get callbacks from activity.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        } else if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached dialog keeps no reference to its host.
        mCallbacks = null;
    }
}
