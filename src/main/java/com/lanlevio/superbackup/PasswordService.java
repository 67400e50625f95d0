/*
 * Runs as a sticky service with two jobs: an optional foreground "protected" notification, and a
 * five-minute check counter in ServicePrefs that raises a high-RAM notification. onCreate stores
 * appContext and registers receivers for the custom ON_GOING_NOTIFICATION and ON_GOING_RAM
 * actions, which refresh the protection notice or drop the RAM one. onStartCommand posts the
 * notice and restarts the timer, and onDestroy undoes all three.
 */
package com.lanlevio.superbackup;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.prefs.ServicePrefs;

import com.lanlevio.superbackup.util.AppPreferences;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PasswordService extends Service {

    public static boolean serviceRunning = false;

    public static boolean ramAlertEnabled = true;
    /**
     * Set in onCreate and read by onStartCommand and by the timer task, which runs on the Timer's
     * own thread.
     */
    static Context appContext;
    public static ArrayList<String> packageNames = new ArrayList<>();
      public static boolean protectionEnabled = true;
    Timer timer;


    public String keyValue = "abpk";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();


        registerRamReceiver();
         registerNotificationReceiver();

         super.onCreate();

      }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {



         updateProtectionNotification(appContext);

         startPeriodicCheck();


        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the timer.
        return START_STICKY;
    }

    public void startPeriodicCheck() {
        // Cancelling the old timer first keeps repeated start commands from stacking several
        // timers.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        // Counts the checks and shows the RAM alert once the count passes 72
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                int count = ServicePrefs.getRamCheckCount(appContext);
                System.out.println("Count ==== " + count);
                // Traced from a stored count of 1: runs reading 1 to 72 each store count+1, and
                // the run reading 73 posts the alert and stores 1. That gives one alert every 73
                // runs, about 365 minutes at a five-minute period.
                if (count > 72) {
                    System.out.println("Count ====222");
                    updateRamNotification(appContext, true);

                    System.out.println("Called nowww ");
                    ServicePrefs.setRamCheckCount(appContext, 1);

                } else {


                    ServicePrefs.setRamCheckCount(appContext, count + 1);
                }

            }
        };


        // The first run comes after one minute, then every 300000 ms measured from the scheduled
        // start times, not from the end of the previous run.
        timer.scheduleAtFixedRate(task, 60000, 5 * 60000);


    }


    @Override
    public void onDestroy() {
        // The periodic check and both receivers end with the service.
        if (timer != null) {
            timer.cancel();
        }
        getBaseContext().unregisterReceiver(notificationReceiver);
        getBaseContext().unregisterReceiver(ramReceiver);
        super.onDestroy();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateRamNotification(Context context, boolean show) {
        // With show set to false, stopForeground(true) removes the service's foreground
        // notification; with show set to true, nothing happens unless the RAM use preference is
        // on.
        if (!show) {
            System.out.println("Stopping.....");
            stopForeground(true);
        } else
        {
            if (AppPreferences.getInstance(PasswordService.this).getRamUse())


            {
                System.out.println("Stopping  Creating...");
            Intent notificationIntent = new Intent(context, MainLauncher.class);
            // Using the current time as the request code gives each PendingIntent its own code;
            // the int cast keeps only the low 32 bits of the milliseconds.
            PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    notificationIntent, 0);

            Notification notification = new Notification.Builder(this)
                    .setContentTitle("High RAM Use Alert")
                    .setContentText("Device getting slow,Tap to Boost")
                    .setSmallIcon(R.drawable.green_star)
                    .setContentIntent(intent).build();
            // This assignment replaces the builder's flags with auto-cancel only, so a tap
            // dismisses the alert.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // Id 11 keeps this alert apart from the protection notice, which uses id 1.
            startForeground(11, notification);
        }}


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateProtectionNotification(Context context) {
        if (new ServicePrefs().isOngoingNotificationEnabled(appContext)) {
            Intent notificationIntent = new Intent(context, MainLauncher.class);
            PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    notificationIntent, 0);
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("Your Phone is Protected! ").setSmallIcon(R.drawable.green_star)
                    .setContentIntent(intent).build();
            startForeground(1, notification);
        } else {


            stopForeground(true);

        }
    }


    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("ON_GOING_NOTIFICATION")) {
                updateProtectionNotification(context);

            }

        }
    };

    BroadcastReceiver ramReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("ON_GOING_RAM")) {
                updateRamNotification(context, false);

            }

        }
    };


    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter("ON_GOING_NOTIFICATION");
        getBaseContext().registerReceiver(notificationReceiver, filter);

    }

    private void registerRamReceiver() {
        IntentFilter filter = new IntentFilter("ON_GOING_RAM");
        getBaseContext().registerReceiver(ramReceiver, filter);

    }
}
