/*
 * Reacts to the boot-completed broadcast by posting a notification that opens the launcher screen,
 * but only when backup reminders are on and a recorded last backup is over ten days old.
 */
package com.lanlevio.superbackup.bcast;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanlevio.superbackup.MainLauncher;
import com.lanlevio.superbackup.R;
import com.lanlevio.superbackup.util.AppPreferences;

public class BCastReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // A last-backup value of 0 means no backup is recorded, so no reminder is sent. The
            // limit is 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, which is ten days and still fits
            // in an int.
            if (prefs.getBackupReminder() && prefs.getLastBackupDay() != 0
                    && (System.currentTimeMillis() - prefs.getLastBackupDay()) > 10 * 24 * 60 * 60 * 1000) { //check date
                Intent launchIntent = new Intent(context, MainLauncher.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
                Notification noti = new Notification.Builder(context)
                        .setTicker("We miss you.")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Always uses id 1, so a later reminder replaces an earlier one instead of
                // stacking.
                notificationManager.notify(1, noti);
            }
        }
    }
}
