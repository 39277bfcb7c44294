package com.renroza.bsafe;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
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
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.fms.FMSFeedbackProvider;
import com.renroza.bsafe.fms.FMSFeedbackService;
import com.renroza.bsafe.logging.ErrorLogProvider;
import com.renroza.bsafe.logging.ErrorLogService;
import com.renroza.bsafe.main.AppSettingsActivity;
import com.renroza.bsafe.main.DataSyncAlarmReceiver;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.main.SalesDiaryService;
import com.renroza.bsafe.master.MasterDataProvider;
import com.renroza.bsafe.master.MasterDataService;
import com.renroza.bsafe.util.drawer.DrawerItem;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.DirectionsServer;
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
    public DirectionsServer directions;
    public MainActivity activity;
    public standin.MediaStoreProvider media;

    /** Starts the stand-in servers and points the app's settings at them. */
    public AppDriver() throws Exception {
        erp = new OpenErpServer();
        erp.start();
        sms = new SmsGateway();
        MainActivity.renrozaServerURL = erp.url();
        MainActivity.smsGatewayURL = sms.url();
        directions = new DirectionsServer();
        MainActivity.directionsURL = directions.url();
        MainActivity.adminPassword = "bsafe-admin";
        // the app's static state lives as long as the class loader: start as a new process would
        MainActivity.AccountExists = false;
        MainActivity.NewLogin = false;
        MainActivity.Logout = false;
        MainActivity.AuthentionCheckPerformed = false;
        MainActivity.mOEInstance = null;
        MainActivity._Tracker = null;
        MainActivity.mainHomepage = null;
        SalesDiaryService.SERVICE_RUNNING = false;
        DataSyncAlarmReceiver.MasterCount = 1;
        DataSyncAlarmReceiver.AllowLogOut = false;
        com.renroza.bsafe.track.BSafeLocationTracker.NullifyGPSTracker();
        com.renroza.bsafe.track.BSafeLocationTracker._lastknownlocation = null;
        org.robolectric.util.ReflectionHelpers.setStaticField(com.renroza.bsafe.track.BSafeLocationTracker.class, "_LastUpdatedLocation", null);
        media = Robolectric.setupContentProvider(standin.MediaStoreProvider.class, "media");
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
        // Tasks still running post their results into this test, not the next one's start
        long end = System.currentTimeMillis() + 20000;
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        sms.stop();
        erp.stop();
        directions.stop();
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

    /** A user registered on the server only (partner and its login = e-mail, password = phone). */
    public void registered(String name, String email, String mobile) throws Exception {
        int partner = erp.put("res.partner", new JSONObject().put("name", name).put("email", email).put("mobile", mobile));
        erp.put("res.users", new JSONObject().put("name", name).put("login", email).put("password", mobile)
                .put("email", email).put("mobile", mobile).put("partner_id", partner));
    }

    /** An account of another app on the device (type "com.google", "com.facebook.auth.login"). */
    public void deviceAccount(String type, String email) {
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new android.accounts.Account(email, type));
    }

    /** Plays Android for the services the app asked to start: creates each, hands it its intent; answers them. */
    @SuppressWarnings("unchecked")
    public List<Service> runStartedServices() throws Exception {
        List<Service> services = new ArrayList<Service>();
        Intent intent;
        while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            services.add(Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent)
                    .create().startCommand(0, 1).get());
        return services;
    }

    /** Plays the alarm manager: sends the broadcast of the repeating alarm the app set, once per tick. */
    public void alarmTicks(int ticks) throws Exception {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < ticks; i++) shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        idle(300);
    }

    /**
     * Plays the sync framework: each sync the app requested for the current account is run, through
     * the adapter its service hands out on binding. Answers the authorities run.
     */
    public List<String> runRequestedSyncs() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Account account = DERPAccountManager.getAccount(context, OEUser.current(context).getAndroidName());
        Object[][] adapters = {{ErrorLogProvider.AUTHORITY, ErrorLogService.class},
                {MasterDataProvider.AUTHORITY, MasterDataService.class}, {FMSFeedbackProvider.AUTHORITY, FMSFeedbackService.class}};
        List<String> ran = new ArrayList<String>();
        for (Object[] a : adapters) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, (String) a[0], true);
            if (status.syncRequests == 0) continue;
            status.syncRequests = 0;
            IBinder binder = Robolectric.buildService((Class<? extends Service>) a[1]).create().get().onBind(new Intent("android.content.SyncAdapter"));
            final boolean[] done = {false};
            ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter takes syncs from the system only
            ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
                public void sendHeartbeat() {}
                public void onFinished(SyncResult result) { done[0] = true; }
            }, (String) a[0], account, new Bundle());
            ShadowBinder.setCallingUid(Process.myUid());
            waitFor(() -> done[0], 20000);
            ran.add((String) a[0]);
        }
        idle(300);
        return ran;
    }

    private static long fixClock = 0;

    /** A GPS fix at lat,lng as the phone's receiver gives it (GPS on, 5 m accuracy), then the main looper run. */
    public void gps(double lat, double lng) throws Exception {
        android.location.LocationManager lm = (android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fixClock += 10000; // fixes 10 s apart on the receiver's clock
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixClock * 1000000L);
        shadowOf(lm).simulateLocation(fix);
        idle(500);
    }

    /** Types into the suggestion field idName and picks the shown suggestion containing `suggestion`, as a tap would. */
    public void pick(String idName, String typed, final String suggestion) throws Exception {
        final android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView) view(idName);
        field.setText(typed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field.getAdapter() != null && field.getAdapter().getCount() > 0;
            }
        }, 10000);
        field.showDropDown(); // the list a person sees (Robolectric's window has no focus to show it by itself)
        idle(300);
        android.widget.ListView list = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(field, "mPopup")).getListView();
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i)).getText().toString().contains(suggestion)) {
                clickView(list.getChildAt(i));
                idle(500);
                return;
            }
        throw new AssertionError("no suggestion " + suggestion);
    }

    /** The map of the shown screen (the first map fragment in it), or null. */
    public com.google.android.gms.maps.GoogleMap map() throws Exception {
        final com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        for (Fragment f : fragment().getChildFragmentManager().getFragments())
            if (f instanceof com.google.android.gms.maps.SupportMapFragment && map[0] == null)
                ((com.google.android.gms.maps.SupportMapFragment) f).getMapAsync(g -> map[0] = g);
        idle(100);
        return map[0];
    }

    /** What the shown map holds: marker titles at their positions, and each line's point count. */
    public String mapText() throws Exception {
        StringBuilder out = new StringBuilder("markers:");
        for (com.google.android.gms.maps.model.Marker m : map().getMarkers())
            out.append(" ").append(m.getTitle()).append("@").append(m.getPosition().latitude).append(",").append(m.getPosition().longitude);
        out.append("; lines:");
        for (com.google.android.gms.maps.model.Polyline l : map().getPolylines()) out.append(" ").append(l.getPoints().size()).append(" points");
        return out.toString();
    }

    /** Pulls the shown list down past the refresh trigger and lets go, as a finger would. */
    public void pull() throws Exception {
        View layout = find(activity.getWindow().getDecorView(), com.renroza.bsafe.base.widgets.CircleRefreshLayout.CircleRefreshLayout.class);
        long t = SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        float[] ys = {10, 40, 400, 400};
        for (int i = 0; i < actions.length; i++) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(300);
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Opens the drawer with the screen's Menu button, lets it slide open, taps the entry `title` and lets it close. */
    public void drawer(String title) throws Exception {
        if (view("navigation_drawer") != null && view("navigation_drawer").isShown()) click("navigation_drawer");
        else activity.mDrawerLayout.openDrawer(android.view.Gravity.LEFT);
        frames();
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof com.renroza.bsafe.util.drawer.DrawerItem
                    && title.equals(((com.renroza.bsafe.util.drawer.DrawerItem) list.getAdapter().getItem(i)).getTitle()))
                list.setSelection(i);
        frames();
        if (withText(list, title) == null) throw new AssertionError("no drawer entry " + title + "; screen: " + texts());
        clickView(withText(list, title));
        frames();
    }

    /** A second of screen frames: slides (the drawer's) move as the screen is drawn. */
    private void frames() throws Exception {
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(screen);
        }
        idle(300);
    }

    /** Taps the floating action labelled title: the menu's main button first, then the action. */
    public void fab(String title) throws Exception {
        ViewGroup menu = (ViewGroup) view("floatingActionMenu");
        clickView(menu.getChildAt(menu.getChildCount() - 1));
        ViewGroup row = (ViewGroup) withText(menu, title).getParent();
        clickView(row.getChildAt(row.getChildCount() - 1));
    }

    /**
     * Plays the camera or the gallery the app opened for a result: the camera writes a small picture
     * to the Uri it was given, the gallery answers a picture of the media store.
     */
    public void photo() throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        boolean camera = android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction());
        java.io.File picked = new java.io.File(activity.getExternalFilesDir(null), "picked.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        java.io.OutputStream out = camera ? activity.getContentResolver().openOutputStream((android.net.Uri) asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))
                : new java.io.FileOutputStream(picked);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(media.scan(picked.getPath())));
        idle(300);
    }

    /** The camera or gallery opened for a result answers OK: no picture from the camera, a cloud item from the gallery. */
    public void unreadablePhoto() throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        boolean camera = android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(media.scan("/sdcard/DCIM/cloud.jpg")));
        idle(300);
    }

    /** Swipes the shown pager to page i (i < 0: stays); answers the view of the page on screen. */
    public View page(int i) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view("pager");
        if (i >= 0) pager.setCurrentItem(i);
        idle(300);
        return fragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
    }

    /** The view with this id name on the pager page on screen (its neighbours hold the same ids). */
    public View onPage(String idName) throws Exception {
        return page(-1).findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    /**
     * Opens a screen as a caller would (class name under com.renroza.bsafe), with arguments: the
     * current user's partner_id and the given key=value strings.
     */
    public void open(String screen, String... keyValues) throws Exception {
        Fragment fragment = (Fragment) Class.forName("com.renroza.bsafe." + screen).newInstance();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("partner_id", OEUser.current(activity).getPartner_id());
        for (String kv : keyValues) args.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        fragment.setArguments(args);
        activity.startChildFragment(fragment, null, true);
        idle(500);
    }

    /** The server's record of model whose fields hold all the key=value pairs; fails when there is none. */
    public JSONObject record(String model, String... keyValues) throws Exception {
        for (JSONObject r : erp.records(model)) {
            boolean all = true;
            for (String kv : keyValues) all &= r.optString(kv.substring(0, kv.indexOf('='))).equals(kv.substring(kv.indexOf('=') + 1));
            if (all) return r;
        }
        throw new AssertionError("no " + model + " with " + java.util.Arrays.asList(keyValues) + " in " + erp.records(model));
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
