/*
 * Runs the app as a foreground service with an ongoing notification and schedules the periodic
 * sync alarm. A start-action intent posts the notification, enters the foreground and schedules
 * DataSyncAlarmReceiver, but only while the static SERVICE_RUNNING flag is false. A stop-action
 * intent leaves the foreground and stops the service, and onDestroy then clears the flag and
 * cancels the alarm. The service cannot be bound.
 */
package com.renroza.bsafe.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renroza.bsafe.R;
import com.renroza.bsafe.util.PreferenceManager;

import org.apache.log4j.Logger;

public class SalesDiaryService extends Service
{
    private static final String LOG_TAG = "bSafeService";
    public static Context MainContext = null;
    public static final Logger aLog = Logger.getLogger(SalesDiaryService.class.getSimpleName());
    /**
     * Static, so it outlives a single service instance within the process and stops a second start
     * action from repeating the setup; doCleanup resets it.
     */
    public static boolean SERVICE_RUNNING = false;
    private boolean sessionstarted=false;

    public static void StopStartCallLogger(Context mcContext){
        new PreferenceManager(mcContext);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        try {

            if (intent != null) {
                // An intent without an action makes equals throw a NullPointerException, which the
                // catch below only logs.
                if (intent.getAction().equals(MainActivity.STARTFOREGROUND_ACTION) && SERVICE_RUNNING == false) {
                    /**
                     * Start  Service
                     */
                    SERVICE_RUNNING = true;
                    Log.i(LOG_TAG, "Received Start Foreground Intent ");
                    Intent notificationIntent = new Intent();

                    // Tapping the notification launches the activity that handles this action in a
                    // new task, clearing any existing one.
                    notificationIntent.setAction(MainActivity.FOREGROUND_CLICKED_ACTION);
                    notificationIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher);
                    Notification notification = new NotificationCompat.Builder(this)
                            .setContentTitle(getResources().getString(MainActivity.App_Name_Resource) + " Service")
                            .setTicker(getResources().getString(MainActivity.App_Name_Resource) + " Service Started")
                            .setContentText("Logged In")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(
                                    Bitmap.createScaledBitmap(icon, 128, 128, false))
                            .setContentIntent(pendingIntent).build();
                    startForeground(MainActivity.FOREGROUND_SERVICE_NOTIFICATION_ID,
                            notification);
                    startDataSyncAlarm();

                    new PreferenceManager(this);

                } else if (intent.getAction().equals(MainActivity.STOPFOREGROUND_ACTION)) {
                    Log.i(LOG_TAG, "Received Stop Foreground Intent");
                    stopForeground(true);
                    stopSelf();

                }
            }
        } catch (Exception ex) {
            aLog.error(ex);
        }
        // If the process is killed while the service is started, the system recreates it and calls
        // this method with a null intent, which the null check skips.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void startDataSyncAlarm()
    {
        Intent alarmIntent = new Intent(this, DataSyncAlarmReceiver.class);
        // Kept in a field so cancelDataSyncAlarm cancels the same broadcast; scheduling again with
        // an equal intent replaces the earlier alarm rather than adding a second one.
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        // 60 × 1000 = 60,000 ms, one minute. Because the alarm is inexact the system may shift
        // ticks, and RTC does not wake a sleeping device, so ticks can wait until it wakes.
        int mInterval = 60 * 1000;
        alarmMgr.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis(), mInterval, pendingIntent);
    }

    private PendingIntent pendingIntent = null;

    public void cancelDataSyncAlarm()
    {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A sticky restart never ran startDataSyncAlarm: the same broadcast finds the alarm
        if (pendingIntent == null) pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, DataSyncAlarmReceiver.class), 0);
        manager.cancel(pendingIntent);
    }

    private void doCleanup()
    {
        // Clearing the flag lets a later start action run the full setup again.
        SERVICE_RUNNING = false;
        cancelDataSyncAlarm();
    }

    @Override
    public void onDestroy()
    {
        doCleanup();

        super.onDestroy();
        Log.i(LOG_TAG, "bSafe Service onDestroy");
    }
}
