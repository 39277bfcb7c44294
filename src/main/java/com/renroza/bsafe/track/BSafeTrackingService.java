/*
 * Runs a foreground service that is started and stopped with intent actions defined in
 * MainActivity. The start action, taken only while the static SERVICE_RUNNING flag is false,
 * builds a notification that opens an activity for FOREGROUND_CLICKED_ACTION, promotes the service
 * to the foreground with it and calls startDataSyncAlarm. The stop action removes the
 * notification, cancels the alarm, stops the service and clears the flag. onStartCommand returns
 * START_STICKY, so the system may restart the service with a null intent, which is ignored. The
 * service cannot be bound.
 */
package com.renroza.bsafe.track;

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
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.PreferenceManager;

import org.apache.log4j.Logger;

public class BSafeTrackingService extends Service {

    public static final Logger aLog = Logger
            .getLogger(BSafeTrackingService.class.getSimpleName());
    /**
     * A static flag that other code can read. It blocks a second start action and is cleared by
     * the stop action and by onDestroy.
     */
    public static boolean SERVICE_RUNNING = false;
    /**
     * A static context supplied from outside this class and handed to PreferenceManager on start.
     */
    public static Context MainContext;
    private static final String LOG_TAG = "BSafeTrackingService";
    private PendingIntent pendingIntent;
    private boolean sessionstarted = false;

    public BSafeTrackingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // An intent with no action makes getAction() return null, and the resulting
                // exception is caught and logged below.
                if (intent.getAction().equals(
                        MainActivity.STARTFOREGROUND_ACTION)
                        && !SERVICE_RUNNING) {
                    SERVICE_RUNNING = true;
                    Log.i(LOG_TAG, "Received Start Foreground Intent ");
                    // The notification's intent names only an action, so tapping it opens
                    // whichever activity declares FOREGROUND_CLICKED_ACTION, as a new task that
                    // clears the old one.
                    Intent notificationIntent = new Intent();

                    notificationIntent
                            .setAction(MainActivity.FOREGROUND_CLICKED_ACTION);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            this, 0, notificationIntent, 0);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher);

                    Notification notification = new NotificationCompat.Builder(
                            this)
                            .setContentTitle(
                                    getResources().getString(
                                            MainActivity.App_Name_Resource)
                                            + " Service")
                            .setTicker(
                                    getResources().getString(
                                            MainActivity.App_Name_Resource)
                                            + " Service Started")
                            .setContentText("Logged In")
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(
                                    Bitmap.createScaledBitmap(icon, 128, 128,
                                            false)).setContentIntent(pendingIntent)
                            .build();
                    // The notification id comes from MainActivity, so the same notification is the
                    // one removed by stopForeground(true).
                    startForeground(
                            MainActivity.FOREGROUND_SERVICE_NOTIFICATION_ID,
                            notification);

                    startDataSyncAlarm();
                    PreferenceManager activitypref = new PreferenceManager(
                            MainContext);

                } else if (intent.getAction().equals(
                        MainActivity.STOPFOREGROUND_ACTION)) {
                    Log.i(LOG_TAG, "Received Stop Foreground Intent");

                    stopForeground(true);
                    cancelDataSyncAlarm();
                    stopSelf();
                    SERVICE_RUNNING = false;
                }
            }

        } catch (Exception ex) {
            aLog.error(ex);
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent it
        // receives then is null.
        return START_STICKY;
    }

    public void startDataSyncAlarm() {
    }

    public void cancelDataSyncAlarm() {
        // The alarm is cancelled with the pendingIntent field.
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private void doCleanup() {

        // Shared cleanup for onDestroy, so a service destroyed by the system also clears the flag
        // and the alarm.
        SERVICE_RUNNING = false;
        cancelDataSyncAlarm();
    }

    @Override
    public void onDestroy() {
        doCleanup();
        super.onDestroy();
        Log.i(LOG_TAG, "bSafe Service onDestroy");
    }

}
