package com.renroza.bsafe;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.service.OEService;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.main.AppSettingsActivity;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.drawer.DrawerItem;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.OpenErpServer;
import standin.SmsGateway;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would, for the start class and the tests: the stand-in servers on
 * loopback, the app's settings pointed at them, MainActivity started, permissions granted.
 */
public class AppDriver {
    public OpenErpServer erp;
    public SmsGateway sms;
    public MainActivity activity;

    /** Starts the stand-in servers and points the app's settings at them. */
    public AppDriver() throws Exception {
        erp = new OpenErpServer();
        erp.start();
        sms = new SmsGateway();
        MainActivity.renrozaServerURL = erp.url();
        MainActivity.smsGatewayURL = sms.url();
        MainActivity.adminPassword = "bsafe-admin";
        // the app's static state lives as long as the class loader: start as a new process would
        MainActivity.AccountExists = false;
        MainActivity.NewLogin = false;
        MainActivity.Logout = false;
        MainActivity.AuthentionCheckPerformed = false;
        MainActivity.mOEInstance = null;
        MainActivity._Tracker = null;
        MainActivity.mainHomepage = null;
    }

    /**
     * A user registered on the server (partner and its login, as registration makes them) whose
     * account is on the device, made as sign-in makes it: OEHelper.login, then DERPAccountManager.
     */
    public OEUser signedIn(String name, String email, String mobile) throws Exception {
        int partner = erp.put("res.partner", new JSONObject().put("name", name).put("email", email).put("mobile", mobile));
        erp.put("res.users", new JSONObject().put("name", name).put("login", email).put("password", mobile)
                .put("email", email).put("mobile", mobile).put("partner_id", partner));
        Application context = RuntimeEnvironment.getApplication();
        OEUser user = new OEHelper(context, false).login(email, mobile, MainActivity.appslabdatabase, erp.url());
        DERPAccountManager.createAccount(context, user);
        return user;
    }

    /** Starts MainActivity, grants what it asks for and waits until a first screen is up. */
    public MainActivity start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                        || fragment() != null && (dialog == null || !dialog.isShowing());
            }
        }, 20000);
        idle(1500);
        return activity;
    }

    /** The screen (fragment) shown in the activity's fragment container. */
    public Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public void stop() {
        sms.stop();
        erp.stop();
    }

    /** Runs the main looper, letting background tasks post their results, for about ms. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds; fails after ms. */
    public static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public boolean shows(final String text) {
        return texts().contains(text);
    }

    /** Idles until text is on the screen (or in the latest dialog or toast). */
    public void waitForText(final String text) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shows(text);
                }
            }, 20000);
        } catch (AssertionError e) {
            throw new AssertionError("'" + text + "' not shown; screen: " + texts());
        }
    }

    /** The texts a person sees: the open dialog if any, else the activity; and the latest toast. */
    public List<String> texts() {
        List<String> out = new ArrayList<String>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out);
        } else if (activity != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) out.add(ShadowToast.getTextOfLatestToast());
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) out.add(t.getText().toString());
            else if (v instanceof EditText && t.getHint() != null) out.add("[" + t.getHint() + "]");
            if (t.getError() != null) out.add("!" + t.getError());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The shown view with this id name (R.id.NAME) in the open dialog or the activity. */
    public View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return v != null ? v : activity.findViewById(id);
    }

    public void type(String idName, String text) throws Exception {
        ((EditText) view(idName)).setText(text);
        idle(100);
    }

    /** Clicks the shown view with this id name, or else the shown view whose text is this. */
    public void click(String idOrText) throws Exception {
        View v = activity.getResources().getIdentifier(idOrText, "id", activity.getPackageName()) != 0 ? view(idOrText) : null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (v == null && dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                TextView b = ((AlertDialog) dialog).getButton(which);
                if (b != null && b.getText().toString().equalsIgnoreCase(idOrText)) v = b;
            }
        }
        if (v == null && dialog != null && dialog.isShowing()) v = withText(dialog.getWindow().getDecorView(), idOrText);
        if (v == null) v = withText(activity.getWindow().getDecorView(), idOrText);
        if (v == null) throw new AssertionError("nothing to click: " + idOrText + "; screen: " + texts());
        clickView(v);
    }

    private static void clickView(View v) throws Exception {
        View item = v;
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
            if (item.isClickable()) break;
            item = (View) item.getParent();
        }
        if (!item.isClickable() && item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int pos = list.getPositionForView(item);
            list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
        } else {
            item.performClick();
        }
        idle(300);
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Delivers an incoming SMS from `from` to the app, as the phone's radio would. */
    public void receiveSms(String from, String body) throws Exception {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{deliverPdu(from, body)});
        intent.putExtra("format", "3gpp");
        activity.sendBroadcast(intent);
        idle(300);
    }

    /** A GSM 03.40 SMS-DELIVER PDU (no SMSC, international sender, 7-bit default alphabet). */
    static byte[] deliverPdu(String from, String body) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x91);
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0x00);
        pdu.write(0x00);
        for (int i = 0; i < 7; i++) pdu.write(0x10);
        pdu.write(body.length());
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) pdu.write(acc & 0xFF);
        return pdu.toByteArray();
    }

    /** The verification code the gateway stand-in sent to a number. */
    public String sentCode(String number) {
        String message = sms.lastMessageTo(number);
        return message == null ? null : message.replaceAll("\\D", "");
    }

    public static void sleep(long ms) {
        SystemClock.sleep(ms);
    }

    public Activity activity() {
        return activity;
    }

    /** Lets animations run for about ms as on a screen: the clock moves on and frames are drawn. */
    public void frames(long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Taps the drawer entry with this title (or header text): opens the drawer, scrolls to it, clicks. */
    public void drawer(String title) throws Exception {
        activity.mDrawerLayout.openDrawer(Gravity.LEFT);
        frames(600);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        int position = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DrawerItem && title.equals(((DrawerItem) item).getTitle())) position = i;
        }
        list.smoothScrollToPosition(position);
        frames(100);
        clickView(withText(list, title));
        frames(600);
    }

    /** Taps the floating action labelled title: the menu's main button first, then the action. */
    public void fab(String title) throws Exception {
        ViewGroup menu = (ViewGroup) view("floatingActionMenu");
        clickView(menu.getChildAt(menu.getChildCount() - 1));
        ViewGroup row = (ViewGroup) withText(menu, title).getParent();
        clickView(row.getChildAt(row.getChildCount() - 1));
    }

    /** Pulls the view with this id name down with a finger and lets go; touches reach its parent first. */
    public void pullDown(String idName) throws Exception {
        View parent = (View) view(idName).getParent();
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 400}})
            parent.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        idle(300);
    }

    /** Runs the sync of authority if the app requested it, as Android's sync manager would, through its service. */
    public boolean runSync(String authority, Class<? extends OEService> adapter) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Account account = DERPAccountManager.getAccount(context, OEUser.current(context).getAndroidName());
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        if (status == null || status.syncRequests == 0) return false;
        status.syncRequests = 0;
        OEService service = Robolectric.setupService(adapter);
        service.performSync(service, account, status.syncExtras, authority, null, new SyncResult());
        idle(500);
        return true;
    }

    /** A later start, as in a new process: the app's static state reset, MainActivity started anew. */
    public MainActivity restart() throws Exception {
        activity.finish();
        MainActivity.AccountExists = MainActivity.NewLogin = MainActivity.Logout = MainActivity.AuthentionCheckPerformed = false;
        MainActivity.mOEInstance = null;
        MainActivity._Tracker = null;
        MainActivity.mainHomepage = null;
        return start();
    }

    /** Opens the settings by their action, picks entry picks[i + 1] of preference picks[i], goes back. */
    public void settings(String... picks) throws Exception {
        // Android lists the sync adapters the manifest declares; the master one serves here
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[]{new SyncAdapterType("com.renroza.bsafe.master", DERPAccountManager.ACCOUNT_TYPE, true, true)});
        Intent intent = new Intent(AppSettingsActivity.ACTION_ACCOUNT_CONFIG);
        activity.startActivityForResult(intent, MainActivity.RESULT_SETTINGS);
        String name = activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < picks.length; i += 2) {
            clickView(withText(settings.getListView(), picks[i]));
            click(picks[i + 1]);
        }
        settings.finish();
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, MainActivity.RESULT_SETTINGS, Activity.RESULT_CANCELED, null);
        idle(300);
    }
}
