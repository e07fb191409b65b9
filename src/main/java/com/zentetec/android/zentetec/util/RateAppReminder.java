/*
 * Counts app loads in private shared preferences and, every Nth load, shows a three-button dialog
 * asking the user to rate the app. remindUserToRateApp raises and stores the count, then shows
 * RateAppDialogFragment if the block flag is unset and the count is a multiple of the interval.
 * The rate and decline buttons both set the block flag, which ends reminders for good; the remind
 * button changes nothing stored.
 */
package com.zentetec.android.zentetec.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zentetec.android.zentetec.R;

public class RateAppReminder {
	private static final String DIALOG_MSG = "If you like the %s app, please rate it.  Thanks.";
	private static final String DIALOG_BTN_RATE = "Rate now";
	private static final String DIALOG_BTN_REMIND = "Remind Me";
	private static final String DIALOG_BTN_DECLINE = "No thanks";
	private static final String DIALOG_RATE_APP = "rate_app_reminder_dialog";
	
	private static final String PREFS_NAME_RATE_APP_REMINDER = "rate_app_reminder";
	private static final String PREFS_KEY_LOAD_COUNT = "load_count";
	private static final String PREFS_KEY_BLOCK_REMINDER = "block_reminder";
	
	public static void remindUserToRateApp(Context context, FragmentManager fm, int numberOfLoadsBetweenReminders) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_RATE_APP_REMINDER, Context.MODE_PRIVATE);
		
		// The count grows on every call, even once reminders are blocked. With an interval of 5
		// the dialog shows at loads 5, 10, 15 and so on. An interval of 0 throws
		// ArithmeticException at the modulo.
		int count = prefs.getInt(PREFS_KEY_LOAD_COUNT, 0) + 1;
		// commit writes synchronously, so the new count is stored before the check below reads the
		// block flag.
		prefs.edit().putInt(PREFS_KEY_LOAD_COUNT, count).commit();
		
		if ( !prefs.getBoolean(PREFS_KEY_BLOCK_REMINDER, false) && count % numberOfLoadsBetweenReminders == 0 ) {
			RateAppDialogFragment dlg = new RateAppDialogFragment();
			dlg.show(fm, DIALOG_RATE_APP);
		}
	}
	
	private static void endRateAppReminders(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME_RATE_APP_REMINDER, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(PREFS_KEY_BLOCK_REMINDER, true).commit();
	}
	
	private static void launchMarketListing(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
		} catch (ActivityNotFoundException e) {
			// no app store on this device to open the listing
		}
		endRateAppReminders(context); //no further reminders once the user chose to rate
	}
	
	/**
	 * Must stay public and static so the fragment framework can recreate it through its
	 * no-argument constructor.
	 */
	public static class RateAppDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
		@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(R.string.app_name);
            builder.setMessage(String.format(DIALOG_MSG, getString(R.string.app_name)));
            builder.setPositiveButton(DIALOG_BTN_RATE, this);
            builder.setNeutralButton(DIALOG_BTN_REMIND, this);
            builder.setNegativeButton(DIALOG_BTN_DECLINE, this);
            return builder.create();
        }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Remind only dismisses, so the block flag stays unset and the dialog returns after
			// another full interval of loads.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				launchMarketListing(getActivity());
				break;
				
			case DialogInterface.BUTTON_NEUTRAL:
				dialog.dismiss();
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				endRateAppReminders(getActivity());
				break;
			
			}
		}
	}
}
