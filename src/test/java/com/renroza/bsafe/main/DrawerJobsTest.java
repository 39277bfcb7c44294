/*
 * Covers jobs reached from the navigation drawer and from a later start of a signed-in app. Setup
 * signs a user in on a fresh AppDriver and keeps the context that start returns. Tests drive the
 * drawer by entry title and confirm dialogs by button text. They then check the fake server's
 * records, the local tables, notifications and preferences. masterSync is public and static so
 * other tests can run the same drawer action with their own driver.
 */
package com.renroza.bsafe.main;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.about.AboutFragment;
import com.renroza.bsafe.account.UserProfile;
import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.device.DeviceDB;
import com.renroza.bsafe.faq.FaqDB;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.homepage.PanicHomepage;
import com.renroza.bsafe.master.MasterDataProvider;
import com.renroza.bsafe.master.ResUsersDB;
import com.renroza.bsafe.policestation.PoliceStationDB;
import com.renroza.bsafe.util.PreferenceManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J5 later starts, J6 master sync, J7 the drawer's entries, J8 the settings. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    AppDriver app;
    Context ctx;

    @Before
    public void signedIn() throws Exception {
        app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        ctx = app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void laterStartRegistersDeviceAndMajorUpdateWipesData() throws Exception {
        SharedPreferences prefs = ctx.getSharedPreferences("com.renroza.bsafe", 0);
        // verified_version in the app's own preferences becomes 1 once the start-up check has run
        // against the server; the device record is looked at only after that.
        AppDriver.waitFor(() -> prefs.getInt("verified_version", 0) == 1, 20000);
        // The device registered on the server is named with MainActivity's unique key.
        assertEquals(MainActivity.Get_Unique_Key(), app.erp.records("tracking.device").get(0).getString("name"));
        assertEquals(1, new ApplicationDB(ctx).select().get(0).getInt("min_version_to_upgrade"));
        // build 2 installed over the verified build 1, at the server's minimum 1; offline: no check
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 2;
        app.erp.refuse(true);
        app.restart();
        // With the server refusing, the restart after two idle seconds stays on the home page with
        // no Major Update dialog.
        AppDriver.idle(2000);
        assertTrue(app.fragment() instanceof HomePage && !app.shows("Major Update"));
        app.erp.refuse(false);
        app.restart();
        // With the server answering again, the restart shows Major Update; confirming it finishes
        // the activity and empties both the application and device tables.
        app.waitForText("Major Update");
        app.click("Ok");
        assertTrue(app.activity.isFinishing());
        assertTrue(new ApplicationDB(ctx).select().isEmpty() && new DeviceDB(ctx).select().isEmpty());
    }

    @Test
    public void masterSyncFillsTheLocalTables() throws Exception {
        app.erp.put("res.partner", new JSONObject().put("name", "Hebbal").put("is_police_station", true).put("code", "HBL").put("area", "North"));
        // A refused sync must leave the local tables empty, which shows that the rows checked
        // later came from the successful sync.
        app.erp.refuse(true);
        masterSync(app);
        assertTrue(new PoliceStationDB(ctx).select().isEmpty() && new FaqDB(ctx).select().isEmpty());
        app.erp.refuse(false);
        masterSync(app);
        assertEquals("Asha Rao", new ResUsersDB(ctx).select().get(0).getString("name"));
        assertEquals("bSafe", new ApplicationDB(ctx).select().get(0).getString("name"));
        assertEquals(3, new FaqDB(ctx).select().size());
        app.drawer("Police Stations");
        ((ListView) app.view("list")).setSelection(4);
        app.waitForText("HBL - North");
    }

    /** Drawer "Master Sync", confirmed; returns when its progress closes. */
    public static void masterSync(AppDriver app) throws Exception {
        app.drawer("Master Sync");
        app.click("Yes");
        // Returns once the latest dialog, the sync progress, is no longer showing, waiting up to
        // 20 seconds.
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
    }

    @Test
    public void drawerOpensProfileAboutStoreSosAndExits() throws Exception {
        app.drawer("Asha Rao");
        // The profile entry is titled with the signed-in user's name, and the screen shows the
        // account's e-mail and phone.
        assertTrue(app.fragment() instanceof UserProfile && app.shows("asha@example.com") && app.shows("9876543210"));
        app.drawer("About Us");
        assertTrue(app.fragment() instanceof AboutFragment && app.shows("Version 1.0"));
        app.drawer("Check for Updates");
        // Check for Updates starts an activity for this package's store page.
        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.renroza.bsafe", store.getDataString());
        app.drawer("SOS Button");
        assertTrue(app.fragment() instanceof PanicHomepage);
        app.drawer("Exit");
        app.click("Yes");
        AppDriver.waitFor(() -> app.activity.isFinishing(), 20000);
        NotificationManager notices = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exit logs out, posting the logout text as the first notification and leaving no account.
        assertEquals("User : Asha Rao logged out", shadowOf(notices).getAllNotifications().get(0).extras.getString("android.text"));
        assertFalse(DERPAccountManager.isAnyUser(ctx));
    }

    @Test
    public void settingsAreStoredAndAppliedOnReturn() throws Exception {
        Account account = DERPAccountManager.getAccount(ctx, "asha@example.com");
        // Automatic master sync is turned on for the account first, so the chosen interval can be
        // read back as a periodic sync.
        ContentResolver.setSyncAutomatically(account, MasterDataProvider.AUTHORITY, true);
        app.settings("Sync interval", "Every hour", "Logout time", "22:00", "Log level", "DEBUG");
        app.waitForText("Settings saved");
        // The default passed is 20, so reading 22 shows the setting was stored.
        assertEquals(22, new PreferenceManager(ctx).getInt("logout_time", 20));
        assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
        // "Every hour" becomes a period of 3600 seconds.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(account, MasterDataProvider.AUTHORITY).get(0).period);
    }
}
