/*
 * Dialog asking for one line of text, with the title, hint and starting value taken from its
 * arguments. Both the Save button and the keyboard action go through submitForm. submitForm
 * ignores empty text; otherwise it hides the keyboard, dismisses, and hands the text to the
 * Callbacks listener. The listener comes from setCallbacks or, on attach, from a parent fragment
 * or activity that implements Callbacks, and it is cleared on detach.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zentetec.android.zentetec.R;

public class TextInputDialogFragment extends DialogFragment {
	public static final String ARG_TITLE = "title";
	public static final String ARG_HINT = "hint";
	public static final String ARG_DEFAULT_VALUE = "default_value";

	private EditText mEditText;
	private Callbacks mCallbacks;
	
	public interface Callbacks {
		void onTextInputDialogFinished(TextInputDialogFragment fragment, String text);
	}
	
	/**
	 * The values go into the arguments bundle so they survive the fragment being recreated; any of
	 * them may be null.
	 */
	public static TextInputDialogFragment newInstance(String title, String hint, String defaultValue) {
		TextInputDialogFragment fragment = new TextInputDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_HINT, hint);
		args.putString(ARG_DEFAULT_VALUE, defaultValue);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * onAttach overwrites this value whenever the parent fragment or the activity implements
	 * Callbacks. A listener set here therefore lasts only if neither does.
	 */
	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString(ARG_TITLE);
		String hint = getArguments().getString(ARG_HINT);
		String defaultValue = getArguments().getString(ARG_DEFAULT_VALUE);
		
		// The frame pads the text field by the activity's horizontal and vertical margins inside
		// the dialog.
		FrameLayout frameLayout = new FrameLayout(getContext());

		int dimPadding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		int dimPaddingVertical = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
		frameLayout.setPadding(dimPadding, dimPaddingVertical, dimPadding, dimPaddingVertical);
		
		mEditText = new EditText(getContext());
		frameLayout.addView(mEditText);

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

				// A null event comes from the soft keyboard's action button. A hardware Enter
				// sends a down and an up; only the down submits, so the form is submitted once and
				// the up is left unhandled.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					submitForm();
				} else {
					return false;
				}

				return true;
			}
		});
		mEditText.setTextColor(Color.BLACK);
		mEditText.setHint(hint);
		mEditText.setText(defaultValue);
		// Plain text, with the first letter of each sentence capitalised.
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		return new AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialog)
				.setTitle(title)
				.setView(frameLayout)
				.setPositiveButton(R.string.dialog_text_input_btn_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitForm();
					}
				})
				.setNegativeButton(R.string.dialog_text_input_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getDialog().dismiss();
					}
				})
				.create();
	}

	private void submitForm() {
		String text = mEditText.getText().toString();

		// With empty text the dialog stays as it is and no callback runs.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the field's window token before dismissing.
		inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

		getDialog().dismiss();
		
		// The listener may be null when none was set or found.
		if (mCallbacks != null) {
			mCallbacks.onTextInputDialogFinished(this, text);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Fragment parentFragment = getParentFragment();
		
		// A parent fragment that implements Callbacks takes precedence over the activity.
		if (parentFragment != null && parentFragment instanceof Callbacks) {
			mCallbacks = (Callbacks)parentFragment;
		} else if (activity instanceof Callbacks) {
			mCallbacks = (Callbacks)activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference so a detached fragment doesn't keep its listener.
		mCallbacks = null;
	}
}
