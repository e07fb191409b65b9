/*
 * Dialog without a title bar that embeds a WhiteboardListFragment, created with true, as a child
 * fragment in its own layout.
 */
package com.zentetec.android.zentetec.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.zentetec.android.zentetec.R;

public class WhiteboardListDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_whiteboard_list, null);
        // Using replace means a fresh list fragment takes the container's place each time the view
        // is built, instead of another one being stacked on top.
        getChildFragmentManager().beginTransaction().replace(R.id.dialog_whiteboard_list_fragment,
                WhiteboardListFragment.newInstance(true)).commit();
        // requestFeature only works before the dialog's content is shown, which is why it is
        // called while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
