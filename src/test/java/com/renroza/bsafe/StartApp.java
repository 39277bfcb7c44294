package com.renroza.bsafe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.renroza.bsafe.master.MasterDataProvider;
import com.renroza.bsafe.master.MasterDataService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
 * restart: starts the app again, upgrade:N installs build N, drawer:TITLE, fab:TITLE and pull:ID tap
 * a drawer entry or floating action or pull a list, sync: runs a requested master data sync,
 * put:MODEL={json} adds a server record, intent: prints the latest intent fired,
 * settings:TITLE,ENTRY,... picks settings and returns, markers: counts the shown map's markers).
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
            else if (verb.equals("wait")) AppDriver.idle(Long.parseLong(arg));
            else if (verb.equals("shot")) show(app, arg);
            else if (verb.equals("restart")) app.restart();
            else if (verb.equals("upgrade")) shadowOf(app.activity.getPackageManager()).getInternalMutablePackageInfo(app.activity.getPackageName()).versionCode = Integer.parseInt(arg);
            else if (verb.equals("drawer")) app.drawer(arg);
            else if (verb.equals("fab")) app.fab(arg);
            else if (verb.equals("pull")) app.pullDown(arg);
            else if (verb.equals("sync")) System.out.println("   master sync run: " + app.runSync(MasterDataProvider.AUTHORITY, MasterDataService.class));
            else if (verb.equals("put")) app.erp.put(arg.substring(0, arg.indexOf('=')), new JSONObject(arg.substring(arg.indexOf('=') + 1)));
            else if (verb.equals("intent")) System.out.println("   intent fired: " + shadowOf(app.activity).getNextStartedActivity().toUri(0));
            else if (verb.equals("settings")) app.settings(arg.split(","));
            else if (verb.equals("markers")) ((SupportMapFragment) app.fragment().getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> System.out.println("   markers: " + m.getMarkers().size()));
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
