/*
 * Dialog that lets the user pick an appearance type, practice or game, and a role, skater or
 * goalie, and returns the result through Callbacks. Radio group listeners write each selection
 * into one Appearance created in onCreate, and the done button passes that object to the host. The
 * host is found in onAttach, checking the activity first and then the parent fragment, and is
 * cleared in onDetach.
 */
package com.zentetec.android.zentetec.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Appearance;

/**
 * Dialog Fragment used to configure appearance attributes.
 */
public class ATAppearanceConfigDialogFragment extends DialogFragment {

    /**
     * Created fresh in onCreate; its fields change only when a radio selection changes, so a group
     * the user never touches keeps the Appearance defaults.
     */
    private Appearance mAppearance;

    /**
     * Host receiver set in onAttach; null when neither the activity nor the parent fragment
     * implements Callbacks.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onAppearanceConfigured(Appearance appearance);
    }

    public ATAppearanceConfigDialogFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppearance = new Appearance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dialog_at_appearance_config, container, false);

        // Appearance type: practice or game
        final RadioGroup radioType = (RadioGroup) fragmentView.findViewById(R.id.at_appearance_config_radio_type);
        radioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (R.id.at_appearance_config_radio_type_practice == checkedId) {
                    mAppearance.appearanceTypeId = Appearance.APPEARANCE_TYPE_PRACTICE;

                } else if (R.id.at_appearance_config_radio_type_game == checkedId) {
                    mAppearance.appearanceTypeId = Appearance.APPEARANCE_TYPE_GAME;
                }
            }
        });

        // Appearance Role: skater or goalie
        final RadioGroup radioRole = (RadioGroup) fragmentView.findViewById(R.id.at_appearance_config_radio_role);
        radioRole.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (R.id.at_appearance_config_radio_role_skater == checkedId) {
                    mAppearance.appearanceRoleId = Appearance.APPEARANCE_ROLE_SKATER;

                } else if (R.id.at_appearance_config_radio_role_goalie == checkedId) {
                    mAppearance.appearanceRoleId = Appearance.APPEARANCE_ROLE_GOALIE;
                }
            }
        });

        // Create button
        fragmentView.findViewById(R.id.at_appearance_config_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // With no host receiver the tap does nothing and the dialog stays open.
                if (mCallbacks != null) {
                    mCallbacks.onAppearanceConfigured(mAppearance);
                    dismiss();
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done at resume, once the dialog window exists, to stretch it to full width while its
        // height wraps the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity takes precedence when both it and the parent fragment implement Callbacks.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else if (getParentFragment() != null && getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no result is delivered to a host the dialog is no longer attached to.
        mCallbacks = null;
    }
}
