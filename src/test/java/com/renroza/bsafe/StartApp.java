package com.renroza.bsafe;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test of a job): `mvn -B test -Dtest=StartApp`.
 * Starts the stand-in servers, points the app at them, starts MainActivity, grants the permissions
 * it asks for, prints the texts of the first screen and writes target/screen.png.
 * -Dsteps="type:edtName=Asha;click:Next;code:9876543210;shot:signup" then goes on as a person would,
 * printing the screen after each step (type:ID=TEXT, click:ID-or-TEXT, code:PHONE types the code the
 * SMS gateway sent, sms:PHONE receives that code as an SMS, wait:MS, shot:NAME writes target/NAME.png;
 * services: runs the services the app started, notes: prints the notifications, alarm:N sends N ticks of the alarm it set, sync: runs the
 * syncs it requested, error:TEXT logs an error through log4j, refuse:true|false, records:MODEL prints the server's records, pref:KEY=VALUE stores a setting,
 * gps:LAT,LNG, pick:ID=TYPED=SUGGESTION, map:, drawer:TITLE, pull:, user:EMAIL=PHONE, account:TYPE=EMAIL, fab:TITLE, photo:, page:N,
 * ptype:ID=TEXT, pclick:ID, open:SCREEN,KEY=VALUE, rate:N, set:MODEL:FIELD=VALUE: see each verb's line;
 * restart: starts the app again, upgrade:N installs build N, put:MODEL={json} adds a server record,
 * intent: prints the latest intent fired, settings:TITLE,ENTRY,... picks settings and returns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("OpenERP stand-in: " + app.erp.url() + "  SMS gateway stand-in: " + app.sms.url());
        app.start();
        show(app, "screen");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            String verb = step.substring(0, step.indexOf(':')).trim(), arg = step.substring(step.indexOf(':') + 1);
            System.out.println(">> " + step);
            if (verb.equals("type")) app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else if (verb.equals("click")) app.click(arg);
            else if (verb.equals("code")) {
                String code = app.sentCode(arg);
                app.type("veryfyL", code.substring(0, 2));
                app.type("veryfyR", code.substring(2));
            } else if (verb.equals("sms")) app.receiveSms(arg, "bSafe Verification Code : " + app.sentCode(arg));
            else if (verb.equals("user")) app.registered("Ravi Kumar", arg.split("=")[0], arg.split("=")[1]);
            else if (verb.equals("account")) app.deviceAccount(arg.split("=")[0], arg.split("=")[1]);
            else if (verb.equals("gps")) app.gps(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1])); // gps:LAT,LNG a GPS fix
            else if (verb.equals("pick")) app.pick(arg.split("=")[0], arg.split("=")[1], arg.split("=")[2]); // pick:ID=TYPED=SUGGESTION
            else if (verb.equals("map")) System.out.println("   " + app.mapText()); // map: the markers and lines on the map
            else if (verb.equals("drawer")) app.drawer(arg); // drawer:TITLE opens the drawer and taps TITLE
            else if (verb.equals("pull")) app.pull(); // pull: pull the list to refresh
            else if (verb.equals("wait")) AppDriver.idle(Long.parseLong(arg));
            else if (verb.equals("shot")) show(app, arg);
            else if (verb.equals("services")) for (Service s : app.runStartedServices()) System.out.println("   started " + s.getClass().getSimpleName());
            else if (verb.equals("notes")) for (Notification n : shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) System.out.println("   notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
            else if (verb.equals("alarm")) { ShadowAlarmManager.ScheduledAlarm a = shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm(); System.out.println("   alarm every " + a.interval + " ms to " + shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName()); app.alarmTicks(Integer.parseInt(arg)); }
            else if (verb.equals("sync")) System.out.println("   synced: " + app.runRequestedSyncs());
            else if (verb.equals("error")) org.apache.log4j.Logger.getLogger("StartApp").error(arg);
            else if (verb.equals("refuse")) app.erp.refuse(Boolean.parseBoolean(arg));
            else if (verb.equals("records")) System.out.println("   server " + arg + ": " + app.erp.records(arg));
            else if (verb.equals("pref")) android.preference.PreferenceManager.getDefaultSharedPreferences(app.activity).edit().putString(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1)).commit();
            else if (verb.equals("fab")) app.fab(arg);
            else if (verb.equals("photo")) app.photo(); // photo: the camera or gallery the app opened answers a picture
            else if (verb.equals("page")) app.page(Integer.parseInt(arg)); // page:N swipes the shown pager to page N
            else if (verb.equals("ptype")) ((android.widget.EditText) app.onPage(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1)); // ptype:ID=TEXT on the page on screen
            else if (verb.equals("pclick")) app.onPage(arg).performClick(); // pclick:ID on the page on screen
            else if (verb.equals("open")) app.open(arg.split(",")[0], java.util.Arrays.copyOfRange(arg.split(","), 1, arg.split(",").length)); // open:SCREEN,KEY=VALUE,... as a caller
            else if (verb.equals("rate")) ((android.widget.RatingBar) app.view("feedback_star_rating")).setRating(Float.parseFloat(arg)); // rate:N stars on the shown rating bar
            else if (verb.equals("set")) for (org.json.JSONObject r : app.erp.records(arg.split("[:=]")[0])) r.put(arg.split("[:=]")[1], arg.split("[:=]")[2]); // set:MODEL:FIELD=VALUE on the server's records
            else if (verb.equals("restart")) app.restart();
            else if (verb.equals("upgrade")) shadowOf(app.activity.getPackageManager()).getInternalMutablePackageInfo(app.activity.getPackageName()).versionCode = Integer.parseInt(arg);
            else if (verb.equals("put")) app.erp.put(arg.substring(0, arg.indexOf('=')), new JSONObject(arg.substring(arg.indexOf('=') + 1)));
            else if (verb.equals("intent")) System.out.println("   intent fired: " + shadowOf(app.activity).getNextStartedActivity().toUri(0));
            else if (verb.equals("settings")) app.settings(arg.split(","));
            AppDriver.idle(1000);
            if (!verb.equals("shot")) System.out.println("   screen: " + app.texts());
        }
        app.stop();
    }

    private static void show(AppDriver app, String name) throws Exception {
        System.out.println("Screen texts: " + app.texts());
        View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : app.activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Wrote target/" + name + ".png");
    }
}
