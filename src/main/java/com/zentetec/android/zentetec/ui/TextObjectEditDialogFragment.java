/*
 * Dialog for editing a text object loaded by id: its title, its description, and a rink location
 * picked from a horizontal strip of thumbnails. onCreateDialog loads the object, then inflates the
 * form from it, then fills the strip, since each step reads what the one before set up. Tapping a
 * thumbnail writes its location id straight into mTextObject. Save copies the title and
 * description, hides the keyboard, dismisses, and passes the object to the Callbacks listener
 * found on attach.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.RinkLocation;
import com.zentetec.android.zentetec.model.TextObject;

public class TextObjectEditDialogFragment extends DialogFragment implements View.OnClickListener {
	public static final String ARG_TEXT_OBJECT_ID = "text_object_id";

	private EditText mEditTitle;
	private EditText mEditDescription;
	private HorizontalScrollView mRegionScroll;
	private ViewGroup mRegionLayout;
	/**
	 * Holds the object being edited: location changes land here at tap time, title and description
	 * only on submit.
	 */
	private TextObject mTextObject;
		
	private Callbacks mCallbacks;
	
	public interface Callbacks {
		void onTextObjectEditDialogFinished(TextObjectEditDialogFragment fragment, TextObject textObject);
	}

	public static TextObjectEditDialogFragment newInstance(long textObjectId) {
		TextObjectEditDialogFragment fragment = new TextObjectEditDialogFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_TEXT_OBJECT_ID, textObjectId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// loadTextObject must run before inflateView, which fills the fields from mTextObject.
		// addRegions needs both mTextObject and mRegionLayout.
		long textObjectId = getArguments().getLong(ARG_TEXT_OBJECT_ID);
		mTextObject = loadTextObject(textObjectId);
		View v = inflateView();
		addRegions();

		return new AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialog)
				.setView(v)
				.setPositiveButton(R.string.dialog_text_object_edit_btn_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitForm();
					}
				})
				.setNegativeButton(R.string.dialog_text_object_edit_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getDialog().dismiss();
					}
				})
				.create();
	}

	private void addRegions() {
		RinkLocation[] locations = RinkLocation.locations();
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// The first thumbnail is a "none" choice with location id 0, so selecting it sets the
		// object's location id to 0.
		addRegion(inflater, new RinkLocation(0L, R.drawable.rink_location_none, 0));
		
		for (RinkLocation location: locations) {
			addRegion(inflater, location);
		}

		// Child positions stay at zero until the strip is laid out. The scroll is therefore posted
		// to this thread's message queue, to run after the current work instead of immediately.
		Handler h = new Handler();
		h.post(new Runnable() {
			@Override
			public void run() {
				scrollToSelectedRegion();
			}
		});
	}

	/**
	 * Scrolls so the first thumbnail whose tagged location id equals the object's sits at the left
	 * edge; if none match, the strip doesn't move. For example, a thumbnail at x = 240.6 scrolls
	 * the strip to 241.
	 */
	private void scrollToSelectedRegion() {
		for (int i = 0; i < mRegionLayout.getChildCount(); i++) {
			View child = mRegionLayout.getChildAt(i);
			RinkLocation location = (RinkLocation)child.getTag();

			if (location.locationId == mTextObject.locationId) {
				mRegionScroll.scrollTo(Math.round(child.getX()), 0);
				break;
			}
		}
	}
	
	private void addRegion(LayoutInflater inflater, RinkLocation location) {
		// Inflating with the strip as parent but without attaching gives the thumbnail that
		// parent's layout params; addView attaches it below.
		ImageView imageView = (ImageView)inflater.inflate(R.layout.item_rink_location_thumb, mRegionLayout, false);
		imageView.setImageResource(location.thumbnailImageResourceId);
		imageView.setOnClickListener(this);
		// The tag is how onClick and scrollToSelectedRegion map a thumbnail back to its location.
		imageView.setTag(location);
		
		if (mTextObject.locationId == location.locationId) {
			imageView.setBackgroundColor(Color.GRAY);
		}
		
		mRegionLayout.addView(imageView);
	}
	
	@Override
	public void onClick(View view) {
		// Clears every highlight first, so exactly one thumbnail is grey after a tap.
		for (int i = 0; i < mRegionLayout.getChildCount(); i++) {
			View child = mRegionLayout.getChildAt(i);
			child.setBackgroundColor(Color.TRANSPARENT);
		}
		
		view.setBackgroundColor(Color.GRAY);
		// The choice is kept on the in-memory object even if the dialog is then cancelled; nothing
		// is written to storage here.
		mTextObject.locationId = ((RinkLocation)view.getTag()).locationId;
	}
	
	private TextObject loadTextObject(long textObjectId) {
		TextObject textObject = new TextObject();

		String[] columns = new String[] { "text_object_title", "text_object_description", "text_object_location_id", "coach_id"};
		// The column indexes read below follow the order of the columns array.
		Cursor c = getContext().getContentResolver().query(TextObject.CONTENT_URI, columns, "text_object_id=?", new String[] { Long.toString(textObjectId) }, null);

		// With no matching row, the returned object keeps whatever values TextObject starts with,
		// including its id, and the dialog opens with those.
		if (c != null) {
			if (c.moveToFirst()) {
				textObject.textObjectId = textObjectId;
				textObject.title = c.getString(0);
				textObject.description = c.getString(1);
				textObject.locationId = c.getLong(2);
				textObject.coachId = c.getLong(3);
			}
			
			c.close();
		}

		return textObject;
	}
	
	private View inflateView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_text_object_edit, null, false);
		
		mEditTitle = (EditText)v.findViewById(R.id.dialog_text_object_edit_title);
		mEditDescription = (EditText)v.findViewById(R.id.dialog_text_object_edit_description);

		// Same key handling as the text input dialog: the soft keyboard action or an Enter
		// key-down submits, and the key-up is passed on.
		mEditDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					submitForm();
				} else {
					return false;
				}
				
				return true;
			}
		});

		mEditTitle.setText(mTextObject.title);
		mEditDescription.setText(mTextObject.description);
		
		mRegionScroll = (HorizontalScrollView)v.findViewById(R.id.dialog_text_object_edit_region_scroll);
		mRegionLayout = ((ViewGroup)v.findViewById(R.id.dialog_text_object_edit_region_layout));
		
		return v;
	}
	
	private void submitForm() {
		String title = mEditTitle.getText().toString();
		String description = mEditDescription.getText().toString();

		// An empty title keeps the dialog open and changes nothing; an empty description is
		// accepted.
		if (TextUtils.isEmpty(title)) {
			return;
		}

		mTextObject.title = title;
		mTextObject.description = description;

		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard with the title field's window token; both fields share the dialog's
		// window.
		inputManager.hideSoftInputFromWindow(mEditTitle.getWindowToken(), 0);

		getDialog().dismiss();
		
		if (mCallbacks != null) {
			mCallbacks.onTextObjectEditDialogFinished(this, mTextObject);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		Fragment parentFragment = getParentFragment();
		
		// A parent fragment that implements Callbacks wins over the activity; onDetach clears the
		// listener again.
		if (parentFragment != null && parentFragment instanceof Callbacks) {
			mCallbacks = (Callbacks)parentFragment;
		} else if (activity instanceof Callbacks) {
			mCallbacks = (Callbacks)activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}
}
