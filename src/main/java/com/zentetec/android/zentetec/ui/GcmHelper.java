/*
 * register starts the service class given to the constructor only when checkPlayServices passes.
 * showNotifications shows the first unread notification returned by the query and keeps it in
 * mCurrentNotification. Dismissing it marks it read, saves it and calls showNotifications again,
 * so dismissals step through the unread list until the query returns none.
 */
package com.zentetec.android.zentetec.ui;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.text.format.DateUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Notification;
import com.zentetec.android.zentetec.repository.NotificationQuery;
import com.zentetec.android.zentetec.repository.common.Criteria;
import com.zentetec.android.zentetec.repository.common.Repository;

import java.util.List;

/**
 * Checks Play services before starting the registration service. It also shows stored
 * unread notifications one at a time, each with a dismiss button.
 */
public class GcmHelper implements AlertDialogFragment.Callbacks {
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Notification mCurrentNotification;

    private Class<? extends IntentService> registrationIntentService;

    public GcmHelper(Class<? extends IntentService> registrationIntentService) {
        this.registrationIntentService = registrationIntentService;
    }

    public void register(Activity activity) {
        if (checkPlayServices(activity)) {
            activity.startService(new Intent(activity, registrationIntentService));
        }
    }

    private boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // A user-fixable error shows the Play services dialog, and any other error finishes the
        // activity. Both return false, so no registration service is started.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                activity.finish();
            }
            return false;
        }
        return true;
    }

    public void showNotifications(FragmentActivity activity) {
        Repository repository = new Repository(activity.getContentResolver());
        NotificationQuery query = new NotificationQuery();
        // Only notifications whose status equals the unread code, compared as a string, are
        // fetched.
        query.setCriteria(Criteria.equals("status", Integer.toString(Notification.STATUS_UNREAD)));
        List<Notification> notifications = query.run(repository);
        if (!notifications.isEmpty()) {
            // Only the first result is shown, and it is kept so the dismiss callback knows which
            // notification to mark read.
            mCurrentNotification = notifications.get(0);
            // The title is the notification's age relative to now, at a resolution of seconds,
            // such as a phrase like "5 minutes ago".
            AlertDialogFragment notificationDialog = new AlertDialogFragment.Builder()
                    .setTitle(DateUtils.getRelativeTimeSpanString(mCurrentNotification.date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString())
                    .setMessage(mCurrentNotification.message)
                    .setPositiveButton(activity.getString(R.string.notification_btn_dismiss))
                    .create();
            // Dismissal comes back to this helper's onPositiveButtonPressed, which needs
            // mCurrentNotification set just above.
            notificationDialog.setCallbacks(this);
            notificationDialog.show(activity.getSupportFragmentManager(), "notification");
        }
    }

    @Override
    public void onPositiveButtonPressed(AlertDialogFragment dialog) {
        // Marked read so the unread query no longer returns this notification.
        mCurrentNotification.status = Notification.STATUS_READ;
        FragmentActivity activity = dialog.getActivity();
        // The changed notification is written back through a transaction applied to a new
        // Repository on the dialog's activity.
        new Repository.Transaction()
                .insert(mCurrentNotification)
                .apply(new Repository(activity.getContentResolver()));
        // Shows the next unread notification, if any. The chain ends when the query comes back
        // empty.
        showNotifications(activity);
    }

    @Override
    public void onNegativeButtonPressed(AlertDialogFragment dialog) {
        // Not used
    }
}
