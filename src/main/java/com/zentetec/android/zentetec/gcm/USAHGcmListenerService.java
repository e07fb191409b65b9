package com.zentetec.android.zentetec.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.zentetec.android.zentetec.R;
import com.zentetec.android.zentetec.model.Notification;
import com.zentetec.android.zentetec.repository.NotificationQuery;
import com.zentetec.android.zentetec.repository.common.Repository;
import com.zentetec.android.zentetec.ui.MainActivity;

import java.util.Date;

/**
 * Handles Android notifications from Google Cloud Messaging
 */
public class USAHGcmListenerService extends GcmListenerService {

    private static final String TAG = "GcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Only the "msg" extra is used; other keys in the payload are ignored.
        String message = data.getString("msg");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // Message received via a topic
        } else {
            // Message received from a specific device
        }

        // A missing or empty message is neither stored nor shown.
        if (!TextUtils.isEmpty(message)) {
            int count = saveNotification(message);
            sendNotification(message, count);
        }
    }

    /**
     * Stores the message as a new unread Notification with the current time. Returns the
     * size of the NotificationQuery result, which becomes the notification id.
     */
    private int saveNotification(String message) {
        Notification notification = new Notification();
        notification.date = new Date();
        notification.message = message;
        notification.status = Notification.STATUS_UNREAD;

        Repository repository = new Repository(getContentResolver());
        new Repository.Transaction()
                .insert(notification)
                .apply(repository);

        // The count is taken after the insert. E.g. a result of 5 rows gives id 5, and the same
        // count later reuses that id.
        return new NotificationQuery().run(repository).size();
    }

    /**
     * Display notification to the user
     * @param message message from server
     * @param notificationId number of stored notifications, used as the notification id
     */
    private void sendNotification(String message, int notificationId) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings back an existing MainActivity by clearing the activities above it,
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // A repeated id replaces the notification already shown under that id.
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    private int safeInt(String value)
    {
        int ret = 0;
        try {
            ret = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            ret = 0;
        }
        return ret;
    }
}
