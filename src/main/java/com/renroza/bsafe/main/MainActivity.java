/*
 * Hosts every screen of the app in one fragment container, with a navigation drawer, a toolbar
 * search view and floating action buttons layered over it. Creation builds the widgets, then on
 * Android 6 and later asks for runtime permissions before starting AsyncSplashScreen, which logs
 * into the first stored account in the background and then calls init() or opens the sign-up
 * fragment. init() builds the drawer, shows the home fragment, starts the foreground service and
 * runs AsyncAuthentication, which checks the device with the server and may trigger an upgrade
 * check. Static fields such as mContext, AccountExists, NewLogin, Logout and _Tracker are shared
 * with the inner tasks and other classes. DoLogout clears the account and sets Logout, so the
 * later onDestroy kills the process.
 */
package com.renroza.bsafe.main;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.Process;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.about.AboutFragment;
import com.renroza.bsafe.account.AccountsDetail;
import com.renroza.bsafe.account.UserProfile;
import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.FragmentListener;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.track.BSafeLocationTracker;
import com.renroza.bsafe.base.widgets.FloatingActionButton.FloatingActionButton;
import com.renroza.bsafe.base.widgets.FloatingActionButton.FloatingActionsMenu;
import com.renroza.bsafe.config.SyncWizardValues;
import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.device.DeviceDB;
import com.renroza.bsafe.faq.FaqHomepage;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.homepage.PanicHomepage;
import com.renroza.bsafe.homepage.ServerStatusCheck;
import com.renroza.bsafe.logging.ConfigureLog4J;
import com.renroza.bsafe.login.SignUp;
import com.renroza.bsafe.login.SplashScreen;
import com.renroza.bsafe.track.FMSUserTrackDB;
import com.renroza.bsafe.util.Base64Helper;
import com.renroza.bsafe.util.ConnectivityHelper;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.renroza.bsafe.util.PreferenceManager;
import com.renroza.bsafe.util.drawer.DrawerAdatper;
import com.renroza.bsafe.util.drawer.DrawerHelper;
import com.renroza.bsafe.util.drawer.DrawerItem;
import com.renroza.bsafe.util.drawer.DrawerListener;
import com.google.android.gms.analytics.Tracker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Timer;

import openerp.OpenERP;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Serves as the FragmentListener and DrawerListener for the fragments it hosts, and as the item
 * click listener that initDrawerwithHomePage sets on the drawer ListView.
 */
public class MainActivity extends ActionBarActivity implements DrawerItem.DrawerItemClickListener, FragmentListener, DrawerListener {
    /* Application Constants */
    // Permission Request Code
    private static final int REQUESTCODE_PERMISSION_ALL = 111;
    // Settings Request Code
    public final static int RESULT_SETTINGS = 1;
    // Tracker
    public static Tracker mTracker;
    // Log4J Object
    public static final Logger aLog = Logger.getLogger(MainActivity.class.getSimpleName());
    // Housekeeping Timer frequency?
    public static int HOUSE_KEEPING_TIMER_FREQ = 1 * 60 * 1000;
    /**
     * Holds 60000 (1 × 60 × 1000), the same value as HOUSE_KEEPING_TIMER_FREQ.
     */
    public static int LOCATION_CLIENT_RECONNECT_FREQ_SECS = 1 * 60 * 1000;
    /**
     * Intent actions for the foreground service. init() sends STARTFOREGROUND_ACTION to
     * SalesDiaryService each time it runs with an existing account.
     */
    public static String STARTFOREGROUND_ACTION = "com.renroza.bsafe.foregroundservice.action.startforeground";
    public static String FOREGROUND_CLICKED_ACTION = "com.renroza.bsafe.foregroundservice.action.clicked";
    public static String STOPFOREGROUND_ACTION = "com.renroza.bsafe.foregroundservice.action.stopforeground";
    /**
     * Notification id for the foreground service. It differs from the id 1 that DoLogout uses for
     * its logout notice, so the two notifications do not replace each other.
     */
    public static int FOREGROUND_SERVICE_NOTIFICATION_ID = 777;
    public static boolean NewLogin = false; // Set when the user has just logged in, to trigger a one-time master data sync.
    /**
     * Set to true by onSettingItemSelected for every handled key except GLOBAL_SETTING, which sets
     * it to false before opening the settings activity.
     */
    public static boolean set_setting_menu = false;

    /** Application Configuration :: Override Accordingly */
    public static Context mContext = null;
    public static String appslabdatabase="bsafe";
    public static int App_Name_Resource = R.string.salesdiary_name;
    public static String renrozaServerURL = "http://app-server.example";
    public static String adminPassword = "ADMIN_PASSWORD";
    public static String smsGatewayURL = "http://map-alerts.smsalerts.biz/api/web2sms.php?workingkey=YOUR_WORKING_KEY&sender=BTPBSF";
    public static String directionsURL = "https://maps.googleapis.com/maps/api/directions/json";
    public static String renrozaFTP_URL = "203.0.113.10";
    /**
     * Static, so HomePage is created once and the same instance is reused by every later call to
     * startHomeFragment, even across activity instances.
     */
    public static HomePage mainHomepage = null;

    /**
     * Location Tracker :: Singleton Class
     */
    public static BSafeLocationTracker _Tracker = null;

    /**
     * Variable to hold if authentication is performed on application
     * start
     */
    public static boolean AuthentionCheckPerformed = false;
    /**
     * Written only by AsyncSplashScreen (true after a successful login) and DoLogout (false).
     * init() does nothing while it is false, and onBackPressed uses it to choose between finishing
     * at once and asking for confirmation.
     */
    public static boolean AccountExists = false;
    /**
     * Set in the finally block of DoLogout, even when the account removal fails. onDestroy then
     * ends the whole process instead of only the activity.
     */
    public static boolean Logout = false;
    public static boolean isConnected = false;
    public static boolean ShowSplashScreen = false;

    /** OpenERP Instance that will be passed around the application */
    public static OpenERP mOEInstance = null;
    /**
     * All three floating controls are hidden in perforamLoad. Fragments may show them, and
     * onBackPressed hides them and clears the menu's buttons before it pops the back stack.
     */
    public FloatingActionsMenu floatingActionMenu;
    public FloatingActionButton floatingsave_fab;
    public FloatingActionButton floatingedit_fab;
    /**
     * Member Variables
     */
    // Drawer Members
    public DrawerLayout mDrawerLayout = null;
    // Current Fragment
    public Fragment cur_fragment = null;
    CircleImageView imgUserPic;
    UserProfile profileFragment;
    ProgressBar progressBar;
    /**
     * Only cancelled and cleared in this class, in doCleanup and DoLogout.onPreExecute. It is
     * public so other code can assign a timer for those two paths to stop.
     */
    public Timer syncDataScheduler;
    ActionBarDrawerToggle mDrawerToggle = null;
    List<DrawerItem> mDrawerListItems = new ArrayList<DrawerItem>();
    DrawerAdatper mDrawerAdatper = null;
    String mAppTitle = "";
    String mDrawerTitle = "";
    String mDrawerSubtitle1 = "";
    String mDrawerSubtitle2 = "";
    /**
     * Stays -1 until a drawer item is chosen. The value counts in ListView rows, which include the
     * header row. It is saved in onSaveInstanceState and restored in perforamLoad, so the
     * highlight survives recreation.
     */
    int mDrawerItemSelectedPosition = -1;
    public SearchView searchView;
    ListView mDrawerListView = null;
    FragmentManager mFragmentManager = null;
    public FrameLayout mainframe;
    AlertDialog accountDialog = null;
    private CharSequence mTitle;
    OEUser mAccount = null;
    /**
     * When set, onBackPressed hands the whole back action to this listener. startHomeFragment,
     * startChildFragment and both startDetailFragment methods reset it to null.
     */
    private OnBackButtonPressedListener backPressed = null;
    /**
     * True when the inflated layout has no fragment_container view. Both startDetailFragment
     * methods then skip the back stack entry.
     */
    private boolean mLandscape = false;
    /**
     * Created by AsyncSplashScreen.onPreExecute. Both init() and the splash task's onPostExecute
     * dismiss it, so it closes whichever way startup ends.
     */
    private ProgressDialog pdialogInit = null;
    /**
     * Written in the background by AsyncAuthentication from ApplicationDB.PerformSyncData and read
     * in its onPostExecute. It decides whether the upgrade check runs and whether the version code
     * is stored.
     */
    private boolean verified_version = false;


    /**
     * Starts from Build.SERIAL and replaces it with the telephony device id when that id is
     * non-null. Any exception, including one caused by mContext still being null or a refused
     * phone-state permission, is logged, and the serial is returned.
     */
    public static String Get_Unique_Key() {
        String Unique_Key = android.os.Build.SERIAL;

        try {
            TelephonyManager mngr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (mngr.getDeviceId() != null) Unique_Key = mngr.getDeviceId();
        } catch (Exception ex) {
            aLog.error(ex);
        }
        return Unique_Key;
    }

    /**
     * Reads the logout hour (default 20) and compares it with the current hour of day, 0 to 23.
     * For example, with 20 stored, a call at 21:15 gives 20 <= 21 and logs out, while a call at
     * 08:00 gives 20 <= 8, which is false, so nothing happens. The logout runs on the activity
     * from AppScope and uses the static mContext, not the context argument.
     */
    public static void checkLogoutTime(Context context) {
        PreferenceManager mPrefs = new PreferenceManager(context);
        int logout_time = mPrefs.getInt("logout_time", 20);
        int current_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (logout_time <= current_hour) {
            new AppScope(mContext).main().new DoLogout(mContext).execute();
        }
    }

    /**
     * Collects every track row whose device_id is above 0 and sends it through the OEHelper from
     * FMSUserTrackDB. When that helper is null nothing is sent. Any failure is printed and logged
     * but not rethrown.
     */
    private static void SyncTrack(Context context) {
        try {
            FMSUserTrackDB trackerDB = new FMSUserTrackDB(context);
            OEHelper oe = trackerDB.getOEInstance();
            if (oe != null) {
                JSONObject dataToSend = trackerDB.SelectForUpload("device_id > ?", new String[]{"0"});
                oe.updateToServer(dataToSend);
            }
        } catch (Exception e) {
            e.printStackTrace();
            aLog.error(e);
        }
    }

    public static String getApplicationName(Context mContext) {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        String appName = (String) packageManager.getApplicationLabel(applicationInfo);
        return appName;
    }

    /**
     * Returns every descendant of viewGroup, not viewGroup itself, whose class is clazz or a
     * subclass of it, in depth-first order. Children are visited in index order.
     */
    public static <V extends View> Collection<V> findChildrenByClass(
            ViewGroup viewGroup, Class<V> clazz) {
        return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
    }

    private static <V extends View> Collection<V> gatherChildrenByClass(
            ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            // isAssignableFrom lets subclasses match. With clazz = TextView, an EditText child is
            // collected too.
            if (clazz.isAssignableFrom(child.getClass())) {
                childrenFound.add((V) child);
            }
            // A matching ViewGroup is both added and searched, so nested matches inside it are
            // also collected.
            if (child instanceof ViewGroup) {
                gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
            }
        }

        return childrenFound;
    }

    /**
     * Returns at once unless a verified_version has been stored before, because the stored default
     * is 0. The check then compares three numbers: the stored version code, the installed
     * versionCode and min_version_to_upgrade from the first ApplicationDB row.
     */
    public static void CheckForUpdate(final Context mContext) throws Exception {
        // AsyncAuthentication writes to this same preference file.
        SharedPreferences settings = mContext.getSharedPreferences("com.renroza.bsafe", Context.MODE_PRIVATE);
        if (settings.getInt("verified_version", 0) != 0) {
            int installedversion = settings.getInt("verified_version", 0);
            int currentversion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            int minversion = new ApplicationDB(mContext).select().get(0).getInt("min_version_to_upgrade");

            // Both conditions must hold. Stored 12, installed 15, minimum 12 gives 12 < 15 and 12
            // <= 12, so the dialog shows. A stored 13 fails the second condition, and a stored 15
            // fails the first, so neither forces a reset.
            if ((installedversion < currentversion) && (installedversion <= minversion)) {
                BaseFragment.ShowAlertDialog(mContext, "Major Update", "Major upgrade detected. You will have to clear existing data and restart.",
                        new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                // Wipes local data, then finishes the main activity found through
                                // AppScope, so the user starts again from a clean state.
                                ServerStatusCheck.DeleteAllData(mContext, null);
                                new AppScope(mContext).main().finish();
                            }
                        });
            }
        }
    }


    /**
     * Returns true below Android 6, where grants happen at install, and also when context or
     * permissions is null. Otherwise it stops at the first permission that is not granted. For
     * {CAMERA granted, CALL_PHONE denied} the result is false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // Initializing variables from xml
    public void SetIndeterminateProgressVisible(boolean status) {
        // progressBar is only assigned in perforamLoad, so calling this before that step throws a
        // NullPointerException.
        progressBar.setVisibility((status) ? View.VISIBLE : View.GONE);
    }

    /**
     * Finds the platform's internal search_plate view by resource name at runtime, gives it the
     * rounded background, then turns every TextView inside the SearchView black, including the
     * query field.
     */
    private void setSearchTextColour() {
        int id = searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_plate", null, null);
        // The cast assumes the platform's search plate is a LinearLayout. Any exception here goes
        // to perforamLoad's first catch, which stops setup early.
        LinearLayout searchPlate = (LinearLayout) searchView.findViewById(id);
        searchPlate.setBackgroundResource(R.drawable.searchwidget_rounded);

        Collection<TextView> lstSearchTV = findChildrenByClass(searchView, TextView.class);
        for (TextView SearchTV : lstSearchTV) {
            SearchTV.setTextColor(Color.BLACK);
        }
    }

    /**
     * Uses reflection on private SearchView fields to reach the search button and tint it white.
     * If a field name does not exist in the running SearchView class, the exception is logged and
     * no tint is applied.
     */
    private void setSearchIcons() {
        try {
            // Look up the search close button through reflection
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            ImageView closeBtn = (ImageView) searchField.get(searchView);

            // Tint the search button white
            searchField = SearchView.class.getDeclaredField("mSearchButton");
            searchField.setAccessible(true);
            ImageView searchBtn = (ImageView) searchField.get(searchView);
            searchBtn.setColorFilter(Color.WHITE);
        } catch (NoSuchFieldException e) {
            Log.e("SearchView", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e("SearchView", e.getMessage(), e);
        }
    }

    /**
     * mOEInstance is static, so these accessors read and replace one instance shared by every
     * MainActivity and by code that reads the field directly.
     */
    public OpenERP getOEInstance() {
        return mOEInstance;
    }

    public void setOEInstance(OpenERP mOE) {
        mOEInstance = mOE;
    }

    /**
     * The system calls this overload only for activities declared with persistableMode. Both
     * overloads route to perforamLoad, so the same setup runs whichever one is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        perforamLoad(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        perforamLoad(savedInstanceState);
    }

    /**
     * Setup runs in two guarded phases. The first builds the views; any exception there returns
     * without setting mContext or starting the splash task. The second sets shared state, installs
     * the crash handler and starts the permission or splash flow. Its exceptions are only logged.
     */
    private void perforamLoad(Bundle savedInstanceState) {
        try {
            // A window feature must be requested before setContentView, otherwise the framework
            // throws.
            supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setContentView(R.layout.activity_main);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
            searchView = (SearchView) findViewById(R.id.actionbar_searchview);
            setSearchTextColour();
            setSearchIcons();
            // Hide the Search Option
            searchView.setVisibility(View.GONE);

            floatingActionMenu = (FloatingActionsMenu) findViewById(R.id.floatingActionMenu);
            floatingActionMenu.setVisibility(View.GONE);

            floatingsave_fab = (FloatingActionButton) findViewById(R.id.Save_Fab);
            floatingsave_fab.setVisibility(View.GONE);

            floatingedit_fab = (FloatingActionButton) findViewById(R.id.Edit_Fab);
            floatingedit_fab.setVisibility(View.GONE);

            mainframe = (FrameLayout) findViewById(R.id.fragment_container);
            // The container's foreground drawable acts as a dimming overlay. Alpha 0 hides it, and
            // the menu listener raises it to 220 of 255 while the floating menu is open.
            mainframe.getForeground().setAlpha(0);
            // Floating Action Menu Listener
            floatingActionMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    mainframe.getForeground().setAlpha(220);
                }

                @Override
                public void onMenuCollapsed() {
                    mainframe.getForeground().setAlpha(0);
                }
            });


            // Restores the drawer highlight saved in onSaveInstanceState. setDrawerItems applies
            // it later, once the adapter exists.
            if (savedInstanceState != null) {
                mDrawerItemSelectedPosition = savedInstanceState.getInt("current_drawer_item");
            }
        } catch (Exception e) {
            return;
        }
        try {
            // Static and set before anything else in this phase. Static helpers, AppScope-based
            // code and the inner tasks all read it, so it must point to the live activity.
            mContext = this;
            // Initializing Fragment Manager
            // ===============================//
            mFragmentManager = getSupportFragmentManager();
            // =========================//
            // Setting Main Layout
            // =======================//
            if ((findViewById(R.id.fragment_container) != null)) {
                // We are in portrait mode
                mLandscape = false;
            } else {
                // Reached when the inflated layout has no fragment container. Detail fragments
                // then replace the view without a back stack entry.
                mLandscape = true;
            }

            // Installs a process-wide default handler built with this activity. It replaces any
            // handler set before for every thread.
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

            // From Android 6 the splash task waits until all runtime permissions are granted.
            // Older versions grant them at install, so it starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RequestAllPermissions();
            } else {
                // Perform in background
                AsyncSplashScreen mSplash = new AsyncSplashScreen(this);
                mSplash.execute();
            }
        } catch (Exception ex) {
            try {
                aLog.error(ex);
            } catch (Exception e) {
            }
        }
    }

    /**
     * INTERNET is a normal permission granted at install, so in practice the check depends on the
     * other seven. When all are already held the splash task starts directly. Otherwise the answer
     * arrives in onRequestPermissionsResult.
     */
    private void RequestAllPermissions() {
        String PERMISSIONS[] = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
        };
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS,
                    REQUESTCODE_PERMISSION_ALL);
        } else {
            // Perform in background
            AsyncSplashScreen mSplash = new AsyncSplashScreen(mContext);
            mSplash.execute();
        }
    }

    /**
     * All-or-nothing: a single denial, or an empty result array from an interrupted request, shows
     * a dialog whose Request button asks for all eight again and whose Quit button finishes. The
     * splash task only starts once every permission is granted.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE_PERMISSION_ALL: {
                boolean allpermissiongranted = true;
                if (grantResults.length > 0) {
                    // Walks the permissions array and reads grantResults at the same index. The
                    // two arrays come from the same request and line up one to one.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allpermissiongranted = false;
                            break;
                        }
                    }
                } else allpermissiongranted = false;

                if (allpermissiongranted) {
                    // Perform in background
                    AsyncSplashScreen mSplash = new AsyncSplashScreen(mContext);
                    mSplash.execute();
                } else {
                    BaseFragment.ShowCustomAlertDialog(mContext,"Permission Not Granted",
                            "Kindly grant all requested permission to proceed.",
                            "Request", new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    RequestAllPermissions();
                                }
                            },
                            "Quit",new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
            }
        }
    }

    public boolean checkAccount() {
        return AccountExists;
    }

    /**
     * Does nothing unless AccountExists is true. In that case the order is: drawer controls and
     * header, drawer items, toggle icon, analytics, location tracker, home fragment, the optional
     * master sync, the foreground service, the authentication task, and finally closing the splash
     * dialog. Any exception shows a dialog whose button finishes the activity.
     */
    public void init() {
        if (aLog.isDebugEnabled()) aLog.debug("MainActivity->init()");

        try {

            // When this is false, pdialogInit stays open here and is dismissed by
            // AsyncSplashScreen.onPostExecute instead.
            if (AccountExists) {
                initDrawerControls();
                initDrawerwithHomePage();

                // Set the Drawer on Left
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);

                /**
                 * Initialize the Google Analytics
                 */
                try {
                    // Activity Tracking
                    App application = (App) getApplication();
                    // Gets the analytics tracker from the application class App. Failures are
                    // ignored, so mTracker may stay null.
                    mTracker = application.getDefaultTracker();
                    mTracker.setScreenName("Screen: MainActivity");
                } catch (Exception ex) {
                }

                try {
                    // Failures are ignored, so _Tracker can stay null. DoLogout checks for null
                    // before stopping location updates.
                    _Tracker = BSafeLocationTracker.getInstance(mContext);
                } catch (Exception ex) {
                }

                // The home fragment is only loaded for a launcher start or an intent with no
                // action. Any other action leaves the container as it is.
                if (getIntent().getAction() == null ||
                        getIntent().getAction().toString().equalsIgnoreCase(Intent.ACTION_MAIN)) {
                    startHomeFragment();
                }

                // On a new login, run the master data sync
                if (NewLogin) {
                    // Posting to mainframe runs the master sync on the UI thread after the current
                    // message, once the home fragment transaction has been queued.
                    mainframe.post(new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * Sync Application Setup Data with Server(Forced)
                             * Needs to be done only once when user logs in for first time
                             */
                            // Register the Master Tables
                            SyncWizardValues.registerMasterTables(mContext);
                            MasterDataSync mSync = new MasterDataSync(mContext);
                            mSync.execute();
                        }
                    });
                }

                // Sends the start action to the foreground service each time init() runs with an
                // account, including calls from restart().
                startService(new Intent(this, SalesDiaryService.class).setAction(STARTFOREGROUND_ACTION));
                // Runs device initialisation and authentication with the server in the background,
                // with no dialog, because the splash screen has already been shown.
                AsyncAuthentication mAuth = new AsyncAuthentication(this);
                mAuth.execute();


                if (pdialogInit != null) {
                    pdialogInit.dismiss();
                }
            }
        } catch (Exception ex) {
            aLog.error(ex);
            BaseFragment.ShowAlertDialog(mContext,
                    "Application Config Failed",
                    "Contact Support Team : " + ex.getMessage(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Open Sign Up Fragment Window.
     */

    public void StartLoginFragment() {
        // The sign-up fragment gets an empty argument bundle and is added to the back stack.
        // startMainFragment clears any earlier back stack entries first.
        SignUp loginFragment = new SignUp();
        Bundle bundle = new Bundle();
        loginFragment.setArguments(bundle);
        startMainFragment(loginFragment, true);
    }

    public void StartSplashFragment() {
        SplashScreen loginFragment = new SplashScreen();
        startMainFragment(loginFragment, true);
    }

    /**
     * Any exception from the server check counts as a failed authentication.
     */
    public boolean AuthenticationCheck(Context context) {
        // Check if the device authentication is valid
        try {
            if (ServerStatusCheck.DeviceAuthentication(context)) {
                return true;
            }
        } catch (Exception e1) {
        }
        return false;

    }

    public void StopApplication() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (accountDialog != null) {
            accountDialog.dismiss();
        }
    }

    private void initDrawerControls() {
        if (aLog.isDebugEnabled()) aLog.debug("initDrawerControls()");

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerListView = (ListView) findViewById(R.id.left_drawer);

        // setDrawerHeader reads OEUser.current several times, so the header is only built when a
        // current user exists.
        if (OEUser.current(mContext) != null)
            setDrawerHeader();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the drawer closes, the current screen title comes back with its subtitle cleared by
        // the null argument. When it opens, the title shows the app name resource.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_navigation_drawer,
                R.string.drawer_open, App_Name_Resource) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                setTitle(mAppTitle, null);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setTitle(App_Name_Resource);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Fills the header from the current user and loads the avatar when its value is not the string
     * "false". A click on the header opens the profile. The header is added as a non-selectable
     * first row, which is why onItemClick subtracts one from list positions.
     */
    private void setDrawerHeader() {
        mDrawerTitle = OEUser.current(mContext).getUsername();
        mDrawerSubtitle1 = OEUser.current(mContext).getUseremail();
        mDrawerSubtitle2 = OEUser.current(mContext).getPassword();
        View v = getLayoutInflater()
                .inflate(R.layout.drawer_header, mDrawerListView, false);
        imgUserPic = (CircleImageView) v.findViewById(R.id.imgUserProfilePicHeader);
        TextView mUserName = (TextView) v
                .findViewById(R.id.txvUserProfileName);
        TextView mUserLoginName = (TextView) v
                .findViewById(R.id.txvUserLoginName);
        TextView mUserMob = (TextView) v
                .findViewById(R.id.txvMobile);
        mUserName.setText(mDrawerTitle);
        mUserLoginName.setText(mDrawerSubtitle1);
        mUserMob.setText(mDrawerSubtitle2);

        // Set User Image
        if (OEUser.current(mContext) != null && !OEUser.current(mContext).getAvatar().equals("false"))
            updateDrawerProfilePic();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the profile and close the drawer
                onSettingItemSelected(SettingKeys.PROFILE);
                mDrawerLayout.closeDrawers();
            }
        });
        // Older platforms require header views to be added before setAdapter. init() keeps that
        // order by calling initDrawerControls before setDrawerItems.
        mDrawerListView.addHeaderView(v, null, false);
    }

    /**
     * Module items from DrawerHelper come first and the settings entries from setSettingMenu
     * follow. Items are appended to the existing mDrawerListItems field before the adapter is
     * built over it.
     */
    private void setDrawerItems() throws Exception {
        mDrawerListItems.addAll(DrawerHelper.drawerItems(mContext));
        mDrawerListItems.addAll(setSettingMenu());
        mDrawerAdatper = new DrawerAdatper(this,
                R.layout.drawer_item_layout, R.layout.drawer_item_group_layout, mDrawerListItems);
        mDrawerListView.setAdapter(mDrawerAdatper);
        mDrawerAdatper.notifyDataSetChanged();
        // Reapplies the highlight restored from the saved state. It stays off while the value is
        // -1.
        if (mDrawerItemSelectedPosition >= 0) {
            mDrawerListView.setItemChecked(mDrawerItemSelectedPosition, true);
        }
    }

    /**
     * Decodes the user's Base64 avatar into a bitmap. A null result leaves the current image
     * unchanged. imgUserPic is assigned in setDrawerHeader, so that method must run first.
     */
    public void updateDrawerProfilePic() {
        Bitmap profPic = Base64Helper.getBitmapImage(this, OEUser.current(mContext).getAvatar());
        if (profPic != null) {
            imgUserPic.setImageBitmap(profPic);
        }
    }

    private void initDrawerwithHomePage() throws Exception {
        if (aLog.isDebugEnabled()) aLog.debug("initDrawer()");

        setDrawerItems();
        mDrawerListView.setOnItemClickListener(this);
        mDrawerListView.setItemChecked(0, true);

        // The first list entry's title becomes the starting screen title. This fails if
        // DrawerHelper and setSettingMenu together return no items.
        mAppTitle = mDrawerListItems.get(0).getTitle();
        setTitle(mAppTitle);
    }

    /**
     * Maps accounts to their Android account names, keeping the list order.
     */
    private String[] accountList(List<OEUser> accounts) {
        String[] account_list = new String[accounts.size()];
        int i = 0;
        for (OEUser user : accounts) {
            account_list[i] = user.getAndroidName();
            i++;
        }
        return account_list;
    }

    /**
     * Finds the first non-group item whose key matches tag_key, asks its BaseFragment for fresh
     * menus, and writes them over adapter slots starting one row before that item. A match at
     * index 3 with three menus updates slots 2, 3 and 4. When nothing matches, no menus are
     * collected and the drawer is left as it is.
     */
    @Override
    public void refreshDrawer(String tag_key) {
        if (aLog.isDebugEnabled()) aLog.debug("refreshDrawer()");

        int start_index = -1;
        List<DrawerItem> updated_menus = new ArrayList<DrawerItem>();
        for (int i = 0; i < mDrawerListItems.size(); i++) {
            DrawerItem item = mDrawerListItems.get(i);
            if (item.getKey().equals(tag_key) && !item.isGroupTitle()
                    && start_index < 0) {
                start_index = i - 1;
                BaseFragment instance = (BaseFragment) item
                        .getFragmentInstace();
                updated_menus.addAll(instance.drawerMenus(mContext));
                break;
            }
        }
        for (DrawerItem item : updated_menus) {
            mDrawerAdatper.updateDrawerItem(start_index, item);
            start_index += 1;
        }
    }

    /**
     * Errors, such as having no support action bar yet, are ignored, so title updates never
     * interrupt the caller.
     */
    @Override
    public void setTitle(CharSequence title) {
        try {
            mTitle = title;
            getSupportActionBar().setTitle(mTitle);
        } catch (Exception ex) {

        }
    }

    /**
     * Sets the title through the one-argument override, then the subtitle. A null subtitle clears
     * it.
     */
    public void setTitle(CharSequence title, CharSequence subtitle) {
        try {
            mTitle = title;
            setTitle(mTitle);
            getSupportActionBar().setSubtitle(subtitle);
        } catch (Exception ex) {

        }
    }

    /**
     * The drawer toggle gets the first chance at the home icon tap. Other items go to the
     * framework.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes a settings key to its screen, dialog or activity and always returns true. TEST has no
     * case, so it does nothing.
     */
    public boolean onSettingItemSelected(SettingKeys key) {
        switch (key) {
            case PANIC:
                set_setting_menu = true;
                PanicHomepage panicHomepage = new PanicHomepage();
                // Opened through startChildFragment, which records it in cur_fragment, so
                // onActivityResult forwards results to it. Unlike startMainFragment, this keeps
                // the existing back stack.
                startChildFragment(panicHomepage, null, true);
                break;
            case GLOBAL_SETTING: // Application Settings
                set_setting_menu = false;
                Intent i = new Intent(this, AppSettingsActivity.class);
                // The result comes back in onActivityResult under RESULT_SETTINGS, which reapplies
                // the sync, call logger and log level settings.
                startActivityForResult(i, RESULT_SETTINGS);
                break;
            case ABOUT_US:
                set_setting_menu = true;
                AboutFragment about = new AboutFragment();
                startMainFragment(about, true);
                break;
            case ACCOUNTS:
                set_setting_menu = true;
                AccountsDetail acFragment = new AccountsDetail();
                startMainFragment(acFragment, true);
                break;
            case PROFILE:
                set_setting_menu = true;
                // Open the User Profile Window
                if (profileFragment == null) profileFragment = new UserProfile();
                startMainFragment(profileFragment, true);
                break;
            case LOGOUT:
                set_setting_menu = true;
                Dialog logoutConfirm = logoutConfirmDialog();
                logoutConfirm.show();
                break;

            case MASTERSYNC:
                set_setting_menu = true;
                Dialog mastersyncConfirm = MasterDataSyncConfirmDialog();
                mastersyncConfirm.show();
                break;

            case UPGRADE:
                set_setting_menu = true;
                // Opens the app's store page through a VIEW intent for the device's browser or
                // store app.
                Intent browserIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=com.renroza.bsafe"));
                startActivity(browserIntent);
                break;
            case FAQ:
                set_setting_menu = true;
                FaqHomepage faqHomepage = new FaqHomepage();
                startMainFragment(faqHomepage, true);
                break;
        }
        return true;

    }

    /**
     * Forwards each result to cur_fragment first, then handles the codes this activity started
     * itself. A cancelled location settings request makes the tracker check the settings again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cur_fragment != null)
            cur_fragment.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_SETTINGS:
                setTitle("Home");
                updateSyncSettings();
                SalesDiaryService.StopStartCallLogger(mContext);
                updateLogLevelSettings();
                break;
            case BSafeLocationTracker.REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        _Tracker.checkLocationSettings();
                        break;
                }
                break;
        }
    }

    /**
     * Reads the log level from preferences and applies it to Log4J at runtime.
     */
    public void updateLogLevelSettings() {
        PreferenceManager mPref = new PreferenceManager(mContext);
        ConfigureLog4J.changeLogLevel(mPref.getLogLevel());
    }

    /**
     * Update System Setting after setting update
     */
    public void updateSyncSettings() {
        // Reads the sync interval in minutes, 1440 by default. It then collects the calendar and
        // contacts authorities plus every app authority except two excluded families. Each
        // authority whose automatic sync is on gets a periodic sync. With the default, 1440 × 60 ×
        // 1 = 86400 seconds, which is once a day.
        if (aLog.isDebugEnabled()) aLog.debug("updateSyncSettings()");

        PreferenceManager mPref = new PreferenceManager(mContext);
        int sync_interval = mPref.getInt("sync_interval", 24 * 60);
        // Set periodic syncing for all bsafe sync adapeters
        List<String> default_authorities = new ArrayList<String>();
        default_authorities.add("com.android.calendar");
        default_authorities.add("com.android.contacts");
        SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
        try {
            Account account = DERPAccountManager.getAccount(mContext, OEUser.current(mContext).getAndroidName());
            for (SyncAdapterType syncAdapterType : syncAdapterTypes) {
                // Matching uses contains, so any authority name with the app prefix qualifies
                // unless it contains one of the two excluded names.
                if (syncAdapterType.authority.contains("com.renroza.bsafe") && !syncAdapterType.authority.contains("com.renroza.bsafe.retail.salesofficer") && !syncAdapterType.authority.contains("com.renroza.bsafe.meetingplans")) {
                    default_authorities.add(syncAdapterType.authority);
                }
            }
            for (String authority : default_authorities) {
                if (ContentResolver.getSyncAutomatically(account, authority)) {
                    setSyncPeriodic(authority, sync_interval, 60, 1);
                }
            }
            Toast.makeText(this, R.string.toast_setting_saved, Toast.LENGTH_LONG)
                    .show();
        } catch (Exception ex) {
            aLog.error(ex);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Enables or disables automatic sync of the given authority for the current account.
     *
     * @param isON true to activate or false to deactivate.
     */
    public void setAutoSync(String authority, boolean isON) {
        // Changes nothing while a sync for this authority is running. Otherwise it first asks for
        // an immediate sync without the spinner, then stores the automatic sync flag.
        Account account = null;
        try {
            account = DERPAccountManager.getAccount(this, OEUser.current(mContext)
                    .getAndroidName());
            if (!ContentResolver.isSyncActive(account, authority)) {
                requestSync(authority, null, false);
                ContentResolver.setSyncAutomatically(account, authority, isON);
            }
        } catch (Exception eNull) {
            aLog.error(eNull);
        }
    }

    /**
     * Requests the SyncAdapter to initiate a sync of the given type.
     *
     * @param authority
     * @param bundle         Any extra parameters that you would like the SyncAdapter to
     *                       receive with this sync request.
     * @param showSpinnerBar Indicates whether is necessary to display the spinner
     *                       on action bar
     */
    public void requestSync(String authority, Bundle bundle,
                            boolean showSpinnerBar) {
        // Only requests a sync when the device is online. MANUAL and EXPEDITED make the framework
        // start it now, ignoring backoff and the auto-sync setting. Caller extras are merged last,
        // so they can override those two flags. When offline, a toast appears only if the spinner
        // was requested. Any exception, such as having no current user, is logged.
        Account account = null;

        try {

            if (ConnectivityHelper.isConnected(mContext, false)) {
                account = DERPAccountManager.getAccount(
                        getApplicationContext(), OEUser
                                .current(getApplicationContext())
                                .getAndroidName());

                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL,
                        true);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED,
                        true);
                if (bundle != null)
                    settingsBundle.putAll(bundle);

                ContentResolver.requestSync(account, authority, settingsBundle);
                if (showSpinnerBar)
                    SetIndeterminateProgressVisible(true);
            } else {
                if (showSpinnerBar) {
                    Toast.makeText(getApplicationContext(),
                            "Internet Unavailable. Cannot Connect to Server.",
                            Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            aLog.error(e);
        }
    }

    /**
     * Defaults to no extras and a visible spinner. The spinner is only turned on here, not hidden.
     */
    public void requestSync(String authority) {
        requestSync(authority, null, true);
    }

    public void requestSync(String authority, boolean showSpinnerBar) {
        requestSync(authority, null, showSpinnerBar);
    }

    /**
     * Set the sync adapter to perform periodic sync for specified authority
     * (every interval_in_minute).
     *
     * @param authority              The authority uri of the database table
     * @param interval_in_minute     The minute interval to perform sync
     * @param seconds_per_minute     Seconds per minute
     * @param milliseconds_per_second Milliseconds per second
     */
    public void setSyncPeriodic(String authority, long interval_in_minute, long seconds_per_minute, long milliseconds_per_second) {
        // Turns on automatic sync, which can itself start an immediate sync, marks the authority
        // syncable, and registers the periodic sync for the current user's account.
        Account account = DERPAccountManager.getAccount(this, OEUser.current(mContext)
                .getAndroidName());

        Bundle extras = new Bundle();
        setAutoSync(authority, true);
        ContentResolver.setIsSyncable(account, authority, 1);

        // addPeriodicSync takes its period in seconds, and callers pass 60 and 1. For example, 30
        // minutes gives 30 × 60 × 1 = 1800 seconds.
        long sync_interval = interval_in_minute * seconds_per_minute * milliseconds_per_second;
        ContentResolver.addPeriodicSync(account,
                authority, extras, sync_interval);
    }

    /**
     * Stops the scheduled task of sync which is initiated by
     * setSyncPeriodic(authority)
     */
    public void cancelSync(String authority) {
        // Cancels syncs that are running or pending for the authority. Periodic registrations
        // added with addPeriodicSync stay in place.
        Account account = DERPAccountManager.getAccount(this, OEUser
                .current(mContext).getAndroidName());
        ContentResolver.cancelSync(account, authority);
    }

    /**
     * Always collapses the floating menu and closes the search field first. A registered back
     * listener then takes over completely. Without one, the back stack is popped with the floating
     * controls and search hidden. At the root, the activity finishes if there is no account, or
     * asks before exiting if there is.
     */
    @Override
    public void onBackPressed() {
        if (floatingActionMenu != null) {
            floatingActionMenu.collapse();
        }
        if (searchView != null) {
            searchView.setIconified(true);
        }

        if (backPressed != null) {
            backPressed.onBackPressed();
            mainframe.getForeground().setAlpha(0);
        } else {
            // Before popping, it removes the current screen's floating buttons and hides the
            // search box, so they do not remain on the previous screen.
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                if (floatingActionMenu != null) {
                    floatingActionMenu.removeAllButton();
                    floatingActionMenu.setVisibility(View.GONE);
                }
                if (floatingedit_fab != null)
                    floatingedit_fab.setVisibility(View.GONE);

                if (floatingsave_fab != null)
                    floatingsave_fab.setVisibility(View.GONE);
                if (searchView != null)
                    AllowQuickSearch(false, null);
                mFragmentManager.popBackStack();
                mainframe.getForeground().setAlpha(0);
            } else {
                if (!AccountExists) {
                    finish();
                } else {
                    BaseFragment.ShowCancellableAlertDialog(mContext,
                            "Exit bSafe", "Are you sure you want to exit?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    new AppScope(mContext).main().finish();
                                }
                            });
                }
            }
        }
    }

    /**
     * Confirmation for the Exit drawer entry. Yes runs DoLogout on the main activity from
     * AppScope. Cancel closes the dialog.
     */
    private Dialog logoutConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.title_confirm)
                .setMessage(R.string.toast_are_you_sure_exit)
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                new AppScope(mContext).main().
                                        new DoLogout(mContext).execute();
                            }
                        })
                .setNegativeButton(R.string.label_cancel, null);

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Yes starts a full MasterDataSync. The message suggests a fast connection because the sync
     * downloads master data.
     */
    private Dialog MasterDataSyncConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("Check For Update")
                .setMessage("Reccomended to use 3G or WiFi. Are you sure you want to perform master data sync?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                MasterDataSync mSync = new MasterDataSync(mContext);
                                mSync.execute();
                            }
                        })
                .setNegativeButton(R.string.label_cancel, null);

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Confirmation dialog that, on Yes, starts the server update check task from
     * ServerStatusCheck.
     */
    private Dialog CheckForUpdateConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("Check For Update")
                .setMessage("Reccomended to use 3G or WiFi. Are you sure you want to perform check for update?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ServerStatusCheck.CheckForUpdate mUpdate = new ServerStatusCheck.CheckForUpdate(mContext);
                                mUpdate.execute();
                            }
                        })
                .setNegativeButton(R.string.label_cancel, null);

        AlertDialog dialog = builder.create();
        return dialog;
    }

    public void setOnBackPressed(OnBackButtonPressedListener callback) {
        backPressed = callback;
    }

    /**
     * pos counts the header row, so the list index is pos - 1. A tap on row 3 reads item 2 and
     * stores 3 as the selection. Settings entries open without moving the highlight, and group
     * titles only reapply the current highlight.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
        int item_position = pos - 1;
        DrawerItem item = mDrawerListItems.get(item_position);
        if (!item.isGroupTitle()) {
            if (!item.getKey().equals("com.renroza.bsafe.settings")) {
                mDrawerItemSelectedPosition = item_position + 1;
            }
            mAppTitle = item.getTitle();
            loadFragment(item);
            mDrawerLayout.closeDrawers();
        }
        mDrawerListView.setItemChecked(mDrawerItemSelectedPosition, true);
    }

    /**
     * Adds the item's tag colour to the fragment arguments only once, keeping any existing
     * arguments. Color.parseColor throws IllegalArgumentException for a colour string it cannot
     * parse.
     */
    private void loadFragment(DrawerItem item) {
        Fragment fragment = (Fragment) item.getFragmentInstace();
        if (item.getTagColor() != null) {
            Bundle bundle = new Bundle();
            if (fragment.getArguments() != null) {
                bundle = fragment.getArguments();
            }
            if (!bundle.containsKey("tag_color")) {
                bundle.putInt("tag_color",
                        Color.parseColor(item.getTagColor()));
                fragment.setArguments(bundle);
            }
        }
        loadFragment(fragment);
    }

    /**
     * An Intent starts an activity. A fragment whose arguments contain "settings" is never shown;
     * its value is turned back into a SettingKeys constant. Any other fragment replaces the screen
     * without a back stack entry.
     */
    private void loadFragment(Object instance) {
        if (instance instanceof Intent) {
            startActivity((Intent) instance);
        } else {
            Fragment fragment = (Fragment) instance;
            if (fragment.getArguments() != null) {
                if (fragment.getArguments().containsKey("settings"))
                    onSettingItemSelected(SettingKeys.valueOf(fragment.
                            getArguments().get("settings").toString()));
                else if (fragment != null) {
                    startMainFragment(fragment, false);
                }
            } else if (fragment != null) {
                startMainFragment(fragment, false);
            }

        }
    }

    /**
     * Builds the six settings entries under one shared key. That key is what onItemClick uses to
     * skip updating the highlight. Each entry carries a bare Fragment that holds only its
     * SettingKeys name.
     */
    private List<DrawerItem> setSettingMenu() {
        List<DrawerItem> sys = new ArrayList<DrawerItem>();
        String key = "com.renroza.bsafe.settings";
        Resources r = getResources();

        DeviceDB devdb = new DeviceDB(mContext);
        devdb.GetDeviceInfo(mContext);

        sys.add(new DrawerItem(
                key,
                "SOS Button",
                0,
                R.drawable.panic,
                getFragBundle(new Fragment(), "settings",
                        SettingKeys.PANIC)));
        sys.add(new DrawerItem(
                key,
                "Master Sync",
                0,
                R.drawable.ic_action_sync,
                getFragBundle(new Fragment(), "settings",
                        SettingKeys.MASTERSYNC)));

        sys.add(new DrawerItem(
                key,
                "Check for Updates",
                0,
                R.drawable.update,
                getFragBundle(new Fragment(), "settings",
                        SettingKeys.UPGRADE)));

        sys.add(new DrawerItem(key, "FAQ", 0, R.drawable.faq, getFragBundle(
                new Fragment(), "settings", SettingKeys.FAQ)));

        sys.add(new DrawerItem(key, r.getString(R.string.title_about_us), 0,
                R.drawable.ic_action_about, getFragBundle(new Fragment(),
                "settings", SettingKeys.ABOUT_US)));
        sys.add(new DrawerItem(key, "Exit", 0,
                R.drawable.ic_action_logout,
                getFragBundle(new Fragment(), "settings", SettingKeys.LOGOUT)));
        return sys;
    }

    /**
     * Stores the enum name through toString, which SettingKeys does not override, so
     * SettingKeys.valueOf in loadFragment reads back the same constant.
     */
    private Fragment getFragBundle(Fragment fragment, String key, SettingKeys val) {
        Bundle bundle = new Bundle();
        bundle.putString(key, val.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only locks the drawer closed. A false flag, or a drawer that is not built yet, leaves it
     * unchanged.
     */
    private void lockDrawer(boolean flag) {
        if (mDrawerLayout != null) {
            if (flag) {
                mDrawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the currently selected Drawer Item
        outState.putInt("current_drawer_item", mDrawerItemSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the whole back stack, then replaces the container with the shared HomePage.
     * commitAllowingStateLoss lets this run even after state has been saved. The back listener is
     * also cleared.
     */
    public void startHomeFragment() {
        if (aLog.isDebugEnabled()) aLog.debug("FragmentListener->startHomeFragment()");
        try {
            mFragmentManager.popBackStackImmediate(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
        }

        if (mainHomepage == null) mainHomepage = new HomePage();
        FragmentTransaction tran = mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, mainHomepage);
        tran.commitAllowingStateLoss();

        mAppTitle = mainHomepage.getTitle();
        setTitle(mAppTitle);
        setOnBackPressed(null);
    }

    /**
     * Does nothing when this same instance is already in the container. Otherwise it clears the
     * back stack, replaces the screen, optionally adds one back entry, and runs the transaction at
     * once before reading the fragment's title. cur_fragment and the back listener are left
     * unchanged.
     */
    @Override
    public void startMainFragment(Fragment fragment, boolean addToBackState) {
        if (aLog.isDebugEnabled()) aLog.debug("FragmentListener->startMainFragment()");

        Fragment currentfragment = mFragmentManager.findFragmentById(R.id.fragment_container);

        if (currentfragment != fragment) {
            try {
                mFragmentManager.popBackStackImmediate(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
            }
            FragmentTransaction tran = mFragmentManager.beginTransaction();
            tran.replace(R.id.fragment_container, fragment);
            if (addToBackState) {
                tran.addToBackStack(null);
            }
            tran.commitAllowingStateLoss();
           mFragmentManager.executePendingTransactions();
            if (fragment instanceof BaseFragment) {
                mAppTitle = ((BaseFragment) fragment).getTitle();
                setTitle(mAppTitle);
            }
        }
    }


    /**
     * Passes the record id to the fragment under the "id" argument key.
     */
    public void startChildListFragment(Fragment fragment, int id, boolean addToBackState) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        startChildFragment(fragment, bundle, addToBackState);
    }

    /**
     * Unlike startMainFragment, this keeps the existing back stack and stacks the new screen on
     * top. It also records the fragment in cur_fragment so activity results reach it.
     */
    public void startChildFragment(Fragment fragment, Bundle bundle, boolean addToBackState) {
        if (aLog.isDebugEnabled()) aLog.debug("FragmentListener->startChildListFragment()");

        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        FragmentTransaction tran = mFragmentManager.beginTransaction().replace(
                R.id.fragment_container, fragment);
        if (addToBackState) {
            tran.addToBackStack(null);
        }
        tran.commitAllowingStateLoss();

        if (fragment instanceof BaseFragment) {
            mAppTitle = ((BaseFragment) fragment).getTitle();
            setTitle(mAppTitle);
        }
        cur_fragment = fragment;
        setOnBackPressed(null);
    }

    @Override
    public void startDetailFragment(Fragment fragment, int id) {
        if (aLog.isDebugEnabled()) aLog.debug("FragmentListener->startDetailFragment()");

        if (id != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            fragment.setArguments(bundle);
        }
        FragmentTransaction tran = mFragmentManager.beginTransaction().replace(
                R.id.fragment_container, fragment);
        if (!mLandscape) {
            tran.addToBackStack(null);
        }
        tran.commit();
        if (fragment instanceof BaseFragment) {
            mAppTitle = ((BaseFragment) fragment).getTitle();
            setTitle(mAppTitle);
        }
        setOnBackPressed(null);
    }

    /**
     * Same as the id version, but takes a ready-made bundle. A null bundle leaves the fragment's
     * arguments unchanged.
     */
    public void startDetailFragment(Fragment fragment, Bundle bundle) {
        if (aLog.isDebugEnabled()) aLog.debug("FragmentListener->startDetailFragment()");

        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        FragmentTransaction tran = mFragmentManager.beginTransaction().replace(
                R.id.fragment_container, fragment);
        if (!mLandscape) {
            tran.addToBackStack(null);
        }
        tran.commit();
        if (fragment instanceof BaseFragment) {
            mAppTitle = ((BaseFragment) fragment).getTitle();
            setTitle(mAppTitle);
        }
        setOnBackPressed(null);
    }

    /**
     * Stops the scheduler's future tasks and drops the reference, so a later call does nothing.
     */
    private void doCleanup() {
        if (syncDataScheduler != null) {
            syncDataScheduler.cancel();
        }
        syncDataScheduler = null;
    }

    /**
     * After normal teardown and timer cleanup, a pending logout ends the whole process, so no
     * static state such as mContext or mOEInstance survives to the next start.
     */
    @Override
    protected void onDestroy() {
        try {
            if (aLog.isDebugEnabled()) aLog.debug("onDestroy");
            super.onDestroy();
            doCleanup();
            if (Logout) {
                Process.killProcess(Process.myPid());
            }
        } catch (Exception e) {
            aLog.error(e);
        }
    }

    /**
     * Marks the launch intent as not creating a new account, then runs init() again. init() only
     * proceeds if AccountExists is already true.
     */
    @Override
    public void restart() {
        if (aLog.isDebugEnabled()) aLog.debug("FragmentListener->restart()");
        getIntent().putExtra("create_new_account", false);
        init();
    }

    /**
     * Shows or hides the toolbar search with the default hint.
     */
    public void AllowQuickSearch(boolean allow, SearchView.OnQueryTextListener searchlistener) {
        AllowQuickSearch(allow, "Search Here", searchlistener);
    }

    /**
     * The hint and listener only change when search is allowed and a listener is given. Hiding
     * keeps the last listener attached.
     */
    public void AllowQuickSearch(boolean allow, String queryHint, SearchView.OnQueryTextListener searchlistener) {
        try {
            searchView.setVisibility((allow) ? View.VISIBLE : View.GONE);
            if (allow && searchlistener != null) {
                searchView.setQueryHint(queryHint);
                searchView.setOnQueryTextListener(searchlistener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Keys of the settings entries in the drawer menu.
     */
    public enum SettingKeys {
        /**
         * Only PANIC, MASTERSYNC, UPGRADE, FAQ, ABOUT_US and LOGOUT appear in the drawer. PROFILE
         * is reached from the drawer header, and TEST has no handler.
         */
        PANIC, GLOBAL_SETTING, PROFILE, FAQ, ACCOUNTS, ABOUT_US, LOGOUT, MASTERSYNC, UPGRADE, TEST
    }

    /**
     * Logout flow: show a progress dialog and stop the timer on the UI thread, remove the account
     * in the background, then post a notification and finish the activity. Because Logout is set,
     * onDestroy then ends the process.
     */
    public class DoLogout extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        Context context;
        AppScope scope;


        public DoLogout(Context mcontext) {
            this.context = mcontext;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setTitle("Exit");
            pd.setMessage("Closing application . . .");
            pd.show();
            if (syncDataScheduler != null) {
                syncDataScheduler.cancel();
                syncDataScheduler = null;
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Stops location updates before removing the account. The flags are only reset if the
            // removal succeeds, but Logout is set either way.
            scope = new AppScope(context);
            // Stop the location tracking
            if (_Tracker != null) _Tracker.stopUsingLocation();
            try {
                // Remove Account
                DERPAccountManager.logoutUser(scope.context(), scope.User()
                        .getAndroidName());
                AccountExists = false;
                AuthentionCheckPerformed = false;
            } catch (Exception ex) {
                aLog.error("doLogout() : Error", ex);
            } finally {
                Logout = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Uses notification id 1, so a new logout notice replaces the previous one. Finishing
            // the activity from AppScope leads to onDestroy, which kills the process.
            pd.dismiss();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(context.getResources().getString(App_Name_Resource));
            mBuilder.setContentText("User : " + scope.User().getUsername() + " logged out");

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1, mBuilder.build());
            scope.main().finish();
        }
    }


    /**
     * Three server steps each have their own try block: device initialisation, version data sync,
     * and account authentication. A failure in one does not stop the next. onPostExecute then runs
     * the upgrade check and saves login details to the shared preferences file that CheckForUpdate
     * reads.
     */
    public class AsyncAuthentication extends AsyncTask<Boolean, Boolean, Boolean> {
        Context mContext;
        OEUser user = null;
        String Status = "";

        AsyncAuthentication(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dont Want to show a dialog. As already done at start of application
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                try {
                    ServerStatusCheck.InitializeDevice(mContext);
                } catch (Exception ex1) {
                    Status = "Failed to Initialize device. Kindly check network or contact support team.";
                }
                try {
                    // An exception leaves verified_version unchanged, so the upgrade check and
                    // version storing below are skipped.
                    verified_version = ApplicationDB.PerformSyncData(mContext);
                } catch (Exception ex2) {
                }
                if (!AuthenticationCheck(mContext)) {
                    Status = "Failed to authenticate account. Kindly contact support team.";
                }
            } catch (Exception ex) {
                if (Status.equalsIgnoreCase("")) Status = "Failed to Authenticate account. Kindly Relogin";
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                if (verified_version) {
                    CheckForUpdate(mContext);
                }
            } catch (Exception ex) {
            }

            try {
                // Saves the username and database name each time. The version code is only stored
                // after a successful version sync.
                SharedPreferences loginprefs = mContext.getSharedPreferences("com.renroza.bsafe", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = loginprefs.edit();
                editor.putString("loggedinuser", OEUser.current(mContext).getUsername());
                editor.putString("database", OEUser.current(mContext).getDatabase());
                if (verified_version) editor.putInt("verified_version", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
                editor.apply();
                editor.commit();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Startup login. It shows a full-screen splash, logs into the first stored account if no user
     * is logged in, and sets AccountExists. It then either shows an error dialog, calls init(), or
     * opens the sign-up screen.
     */
    public class AsyncSplashScreen extends AsyncTask<Boolean, Boolean, Boolean> {
        Context mContext;
        OEUser user = null;
        String Status = "";

        AsyncSplashScreen(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Initialize a new ProgressDialog instance
            pdialogInit = new ProgressDialog(mContext, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            // Get The ProgressDialog Window Object
            pdialogInit.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Set Non Cancelable
            pdialogInit.setCancelable(false);
            // Show the progress dialog
            pdialogInit.show();
            // Show the splash layout inside the dialog
            pdialogInit.setContentView(R.layout.splashscreen);
            // setContentView comes after show() because ProgressDialog builds its own layout when
            // first shown, which would otherwise replace the splash layout.
            HomePage.hideKeyboard(mContext);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // Configure Log4J
                ConfigureLog4J.configure(mContext);
                // Check for account
                if (!DERPAccountManager.hasAccounts(mContext)) {
                    // With no stored account, the task returns false with an empty Status, so
                    // onPostExecute opens the sign-up screen instead of showing an error.
                    lockDrawer(true);
                    AccountExists = false;
                    return false;
                }

                // Check for user
                if (!DERPAccountManager.isAnyUser(mContext)) {
                    // When accounts exist but none is logged in, the first one returned is logged
                    // in automatically.
                    List<OEUser> accounts = DERPAccountManager.fetchAllAccounts(mContext);
                    mAccount = accounts.get(0);
                    DERPAccountManager.loginUser(mContext, mAccount.getAndroidName());
                }
                // A missing current user, or a user id below 1, is treated as a failed login and
                // goes to the catch block.
                if (OEUser.current(mContext) == null || OEUser.current(mContext).getUser_id() < 1) {
                    throw new Exception("Failed to login to account");
                } else {
                    // Keep the splash screen up for 2.3 seconds
                    Thread.sleep(2300);
                }

            } catch (Exception ex) {
                aLog.error(ex);
                // Keeps any earlier message, so only the first failure is reported to the user.
                if (Status.equalsIgnoreCase("")) Status = "Failed to login to account. Kindly Relogin";
                AccountExists = false;
                return false;
            }
            AccountExists = true;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Check if any error occured in backgroun
            if (!Status.equalsIgnoreCase("")) {
                // Relogin opens the sign-up fragment and Close finishes the activity. The splash
                // dialog is still dismissed below in every case.
                BaseFragment.ShowCustomAlertDialog(mContext,
                        "Something wicked happened....",
                        Status,
                        "Relogin",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                StartLoginFragment();
                            }

                        }, "Close",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
            } else {
                // Else perform continue process
                if (AccountExists && OEUser.current(mContext) != null) {
                    // Regular Login Perform Regular Operation
                    init();
                } else {
                    // Start Login Fragment
                    StartLoginFragment();
                }
            }

            // Dismiss the PDialog
            if (pdialogInit != null) {
                pdialogInit.dismiss();
            }
        }
    }
}
