/*
 * Base class for the app's support-library fragments. It offers static dialog, geocoding and
 * background-task helpers, builds form and filter widgets in code, and hooks each fragment into
 * sync-finish broadcasts and list search. onCreate resolves the AppScope, sets the activity title
 * from getTitle(), colours the action bar and resets the floating action menu. onResume and
 * onPause register and unregister a receiver that calls raiseSyncFinish and hides the progress
 * indicator. Filter and group-by widgets are stored in the _Controls dictionary, so the Read
 * methods must run after AddFilterControls and before resetControls.
 */
package com.renroza.bsafe.base.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseModuleSyncHelper;
import com.renroza.bsafe.base.SpinnerObject;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEM2ORecord;
import com.renroza.bsafe.base.orm.OEManyToOne;
import com.renroza.bsafe.base.widgets.FloatLabelEditText;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.receivers.SyncFinishReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements
        BaseModuleSyncHelper, FragmentHelper {

    public String Title;
    /**
     * Set by CalculateFragmentColor to a value from 0 to 3, or to 1 when the title can't be read;
     * the default of 1 holds until then.
     */
    public int FragmentColor = 1;
    /**
     * Built from the host activity in onCreate only if nothing assigned it first; the sync
     * receiver builds a temporary one when it is still null.
     */
    public AppScope scope;
    /**
     * Written together with _Authority and _Sync_display_msg through setSync.
     */
    public boolean _AllowSync = false;
    public String _Authority;
    public String _Sync_display_msg;
    /**
     * Empty until SetGroupKey runs; ReadGroupByControl overwrites it with the id of the selected
     * Group_By entry.
     */
    protected String _groupkey = "";
    /**
     * Registered in onResume and unregistered in onPause, so it only hears SYNC_FINISH broadcasts
     * while the fragment is resumed.
     */
    SyncFinishReceiver mSyncFinish = new SyncFinishReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The subclass hook runs first; if it throws, the progress indicator is not
                // hidden, no toast appears and the error is only logged.
                raiseSyncFinish(context, intent);

                if (scope != null && scope.main() != null)
                    scope.main().SetIndeterminateProgressVisible(false);
                else {
                    // With no scope yet, a fresh AppScope is made from the current activity only
                    // to reach the main activity's progress indicator.
                    AppScope sscope = new AppScope(getActivity());
                    if (sscope != null)
                        sscope.main().SetIndeterminateProgressVisible(false);
                }
                // Shows the broadcast's "status" extra as a short toast.
                Toast.makeText(getActivity(), intent.getStringExtra("status"),
                        Toast.LENGTH_SHORT).show();

            } catch (Exception ex) {
                MainActivity.aLog.error("Raise Sync Finish Error", ex);
            }
        }
    };
    /**
     * Overwritten on every db() call.
     */
    private OEDatabase mDb = null;
    /**
     * Widgets keyed by column name, plus the fixed key Group_By for the group-by spinner; being a
     * Hashtable, it accepts neither null keys nor null values.
     */
    private Dictionary<String, Object> _Controls = new Hashtable<String, Object>();
    /**
     * Adapter the shared queryListener filters; assigned by getQueryListener.
     */
    private ArrayAdapter<Object> listSearchAdapter;

    /**
     * Maps each row to its "name" column in list order, and an empty list yields a one-element
     * array holding defaultanswer, so the result is never empty. Example: rows named A and B give
     * {"A", "B"}; no rows with "None" gives {"None"}.
     */
    public static String[] convertListToStringArray(List<OEDataRow> listitem,
                                                    String defaultanswer) {
        String[] records_array = new String[0];
        if (listitem.size() < 1) {
            records_array = new String[1];
            records_array[0] = defaultanswer;
        } else {
            int i = 0;
            records_array = new String[listitem.size()];
            for (OEDataRow row : listitem) {
                records_array[i] = row.getString("name");
                i++;
            }
        }
        return records_array;
    }

    public static void ShowAlertDialog(Context context, String Title,
                                       String Message) {
        // Passes a null listener, so Ok only closes the dialog.
        ShowAlertDialog(context, Title, Message, null);

    }

    public static void ShowAlertDialog(Context context, String Title,
                                       String Message, DialogInterface.OnClickListener onclick) {
        // Any exception while building or showing the dialog is printed and dropped, so the caller
        // gets no signal that nothing appeared.
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(Title).setMessage(Message)
                    .setNeutralButton("Ok", onclick).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only Yes runs the listener; No is given null and just closes the dialog.
     */
    public static void ShowCancellableAlertDialog(Context context, String Title,
                                                  String Message, DialogInterface.OnClickListener onclick) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(Title).setMessage(Message)
                    .setPositiveButton("Yes", onclick)
                    .setNegativeButton("No", null).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like ShowCancellableAlertDialog, but No gets its own listener too.
     */
    public static void ShowYesNoAlertDialog(Context context, String Title,
                                            String Message,
                                            DialogInterface.OnClickListener onyesclick,
                                            DialogInterface.OnClickListener onNoclick) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(Title).setMessage(Message)
                    .setPositiveButton("Yes", onyesclick)
                    .setNegativeButton("No", onNoclick).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries the web geocoder first and falls back to the platform Geocoder, asking it for one
     * result, when that throws anything. If the fallback finds no address, get(0) throws
     * IndexOutOfBoundsException; an IOException from Geocoder goes to the caller. Both paths do
     * network work on the calling thread.
     */
    public static Address getLocationAddress(Context context, double latitude,
                                             double longitude) throws IOException {

        List<Address> addresses = new ArrayList<Address>();
        Address address = null;
        try {
            address = fetchAddressUsingGoogleMap(context, latitude, longitude);
        } catch (Exception ee) {

            // The fallback formats results for the device's default locale.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            address = addresses.get(0);
        }

        return address;

    }

    /**
     * Makes the HTTP request on the calling thread, so call it off the main thread. Any failure is
     * thrown on as a RuntimeException, so getLocationAddress can fall back. Only the first entry of
     * "results" is read.
     */
    public static Address fetchAddressUsingGoogleMap(Context context,
                                                     double latitude, double longitude) {

        // Coordinates are appended with Java's default double formatting; for example 12.5 and
        // 77.25 give latlng=12.5,77.25.
        String googleMapUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                + latitude + "," + longitude;
        // Starts empty and only gains the fields the loop finds; if the first result has no
        // address_components, it comes back with no address lines at all.
        Address address = new Address(Locale.getDefault());

        try {

            JSONObject result;
            // A client is made per call and its connection manager shut down in finally, so
            // connections are released even when the request or the JSON parse fails.
            HttpClient httpClient = new DefaultHttpClient();
            try {
                // BasicResponseHandler returns the body as a string and throws for an HTTP status
                // of 300 or above, which surfaces as the RuntimeException below.
                result = new JSONObject(httpClient.execute(
                        new HttpGet(googleMapUrl), new BasicResponseHandler()));
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            // A missing "results" key or an empty array throws here, which also becomes a
            // RuntimeException and sends getLocationAddress to its fallback.
            JSONArray addressComponents = result.getJSONArray("results");

            result = addressComponents.getJSONObject(0);

            String Addressline0 = "";
            String Addressline1 = "";
            String Addressline2 = "";
            if (result.has("address_components")) {
                addressComponents = result.getJSONArray("address_components");

                for (int i = 0; i < addressComponents.length(); i++) {
                    JSONObject addressObject = addressComponents
                            .getJSONObject(i);
                    // extract the type of address here as it contains a
                    // key-value array
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString().equalsIgnoreCase("street_number")) {
                        Addressline0 += addressObject.getString("long_name")
                                + ",";
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString().equalsIgnoreCase("route")) {
                        Addressline0 += addressObject.getString("long_name")
                                + ",";
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString().equalsIgnoreCase("neighborhood")) {
                        Addressline0 += addressObject.getString("long_name");
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString()
                            .equalsIgnoreCase("sublocality_level_3")) {
                        Addressline1 += addressObject.getString("long_name")
                                + ",";
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString()
                            .equalsIgnoreCase("sublocality_level_2")) {
                        Addressline1 += addressObject.getString("long_name")
                                + ",";
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString()
                            .equalsIgnoreCase("sublocality_level_1")) {
                        Addressline1 += addressObject.getString("long_name");
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString().equalsIgnoreCase("locality")) {
                        Addressline2 += addressObject.getString("long_name")
                                + ",";
                        address.setLocality(addressObject.getString("long_name"));
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString()
                            .equalsIgnoreCase("administrative_area_level_2")) {
                        Addressline2 += addressObject.getString("long_name")
                                + ",";
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString()
                            .equalsIgnoreCase("administrative_area_level_1")) {
                        Addressline2 += addressObject.getString("long_name")
                                + ",";
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString().equalsIgnoreCase("country")) {
                        Addressline2 += addressObject.getString("long_name")
                                + ",";
                    }
                    if (((JSONArray) addressObject.get("types")).get(0)
                            .toString().equalsIgnoreCase("postal_code")) {
                        address.setPostalCode(addressObject
                                .getString("long_name"));
                        Addressline2 += addressObject.getString("long_name");
                    }
                }

                // All three indexes are written even when a line is an empty string.
                address.setAddressLine(0, Addressline0);
                address.setAddressLine(1, Addressline1);
                address.setAddressLine(2, Addressline2);
            }

        } catch (Exception e) {
            // Every failure, checked or unchecked, is wrapped so the method needs no throws clause
            // and the catch-all in getLocationAddress can fall back.
            throw new RuntimeException(e);
        }
        return address;
    }

    /**
     * Yes/No dialog with caller-chosen button labels; failures are printed and dropped.
     */
    public static void ShowCustomAlertDialog(Context context, String Title,
                                             String Message, String positivename,
                                             DialogInterface.OnClickListener YesOnClick,
                                             String negativename,
                                             DialogInterface.OnClickListener NoOnClick) {
        try {
            new AlertDialog.Builder(context).setTitle(Title)
                    .setMessage(Message)
                    .setPositiveButton(positivename, YesOnClick)
                    .setNegativeButton(negativename, NoOnClick).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Starts a BaseAsyncTask, which shows its progress dialog at once, and returns an empty string
     * right away; the callable's own result never reaches the caller. AsyncTask.execute must be
     * called on the UI thread.
     */
    public static String PerformAsyncTask(Context context, String title,
                                          Callable<String> asyncFunction) {
        new BaseAsyncTask(context, title, asyncFunction).execute();

        return "";
    }

    /**
     * Adds an end callable that runs on the UI thread after a successful background call.
     */
    public static String PerformAsyncTask(Context context, String title,
                                          Callable<String> asyncBackgroundFunction,
                                          Callable<String> asyncEndFunction) {
        new BaseAsyncTask(context, title, asyncBackgroundFunction,
                asyncEndFunction).execute();

        return "";
    }

    /**
     * Returns the live dictionary itself, so entries put through it are what ReadFilterControls
     * and ReadGroupByControl look up.
     */
    public Dictionary<String, Object> getControls() {

        return _Controls;
    }

    public void resetControls() {

        // Swaps in a new empty dictionary; references obtained earlier from getControls keep
        // pointing at the old one.
        _Controls = new Hashtable<String, Object>();
    }

    public void setSync(Boolean allowSync, String authority,
                        String sync_display_msg) {
        // allowSync is unboxed here, so a null Boolean throws NullPointerException.
        _AllowSync = allowSync;
        _Authority = authority;
        _Sync_display_msg = sync_display_msg;
    }

    @Override
    public void onResume() {
        // Start sync finish listner
        super.onResume();
        // The action string has to match the one the sync side broadcasts; getActivity() must be
        // non-null, so the fragment must be attached.
        getActivity().registerReceiver(mSyncFinish,
                new IntentFilter("com.renroza.bsafe.SYNC_FINISH"));

    }

    @Override
    public void onPause() {
        // stop sync finish listner
        super.onPause();
        // Unregistering a receiver that isn't registered throws IllegalArgumentException, so this
        // depends on onResume having registered it.
        getActivity().unregisterReceiver(mSyncFinish);
    }
    /**
     * Empty default; a subclass can override it to start its sync.
     */
    @Override
    public void requestSync() {
    };

    /**
     * Empty default hook called from mSyncFinish before the progress indicator is hidden.
     */
    @Override
    public void raiseSyncFinish(Context context, Intent intent) {
    };

    /**
     * Points the single shared listener at listAdapter and returns it, so a later call retargets
     * every SearchView already holding this listener.
     */
    public SearchView.OnQueryTextListener getQueryListener(
            ArrayAdapter<Object> listAdapter) {
        listSearchAdapter = listAdapter;
        return queryListener;
    }

    public final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        // Becomes true on the first non-empty query and stays true, so clearing the text restores
        // the full list only after a search happened.
        private boolean isSearched = false;

        @Override
        public boolean onQueryTextChange(String newText) {
            // Empty text resets the filter with null, but only once a search was made and an
            // adapter is set; non-empty text requires getQueryListener to have supplied an
            // adapter.
            if (TextUtils.isEmpty(newText)) {
                if (isSearched && listSearchAdapter != null)
                    listSearchAdapter.getFilter().filter(null);
            } else {
                isSearched = true;
                listSearchAdapter.getFilter().filter(newText);
            }
            // Returning false leaves the SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    /**
     * Steps run in order: scope, title, fragment colour, action-bar background, floating menu
     * reset, then quick search off. getActivity() must be non-null here because the scope and
     * every later step go through it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scope == null) {
            this.scope = new AppScope(getActivity());
        }
            scope.main().setTitle(getTitle());

        // Recomputes FragmentColor from the current title before the action bar is coloured.
        CalculateFragmentColor();
        try {
        // Errors while colouring the action bar are ignored so the remaining setup still runs.
        scope.main().getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(FetchColor()));
        } catch (Exception ex) {
        }
        // Reset floating action menu
        if (scope.main().floatingActionMenu != null) {
            // Every fragment starts with an empty, collapsed and hidden floating menu; buttons a
            // subclass wants must be added after this.
            scope.main().floatingActionMenu.removeAllButton();
            scope.main().floatingActionMenu.collapse();
            scope.main().floatingActionMenu
                    .setVisibility(View.GONE);
        }
        // Quick search is switched off on each creation; a subclass that wants it has to re-enable
        // it afterwards.
        scope.main().AllowQuickSearch(false, null);
    }

    public void CalculateFragmentColor() {
        try {
            // Takes the first character of the upper-cased title, so a null or empty title throws
            // and the fallback 1 is used. Example: "Alerts" gives 'A' = 65 and 65 % 4 = 1; "Sync"
            // gives 'S' = 83 and 83 % 4 = 3.
            int firstLetter = getTitle()
                    .toUpperCase(Locale.getDefault()).charAt(0);
            FragmentColor = firstLetter % 4;
        } catch (Exception e) {
            FragmentColor = 1;
        }

    }

    /**
     * Calls databaseHelper with the activity on every call instead of reusing mDb, and casts the
     * result, so the subclass's helper must be an OEDatabase.
     */
    public OEDatabase db() {

        mDb = (OEDatabase) databaseHelper(getActivity());
        return mDb;
    }

    public void SetGroupKey(String groupkey) {
        _groupkey = groupkey;
    }

    /**
     * Delegates to setFragmentTitle, so the title is asked of the subclass each time.
     */
    public String getTitle() {

        return setFragmentTitle();

    }

    /**
     * Grey left-aligned label used above filter and form fields; the size 15 is in scaled pixels
     * while the 10 left padding is raw pixels.
     */
    protected View SetFieldTitle(String title) {
        TextView tv = new TextView(getActivity());
        tv.setText(title);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(15);
        tv.setGravity(Gravity.LEFT);
        tv.setPadding(10, 0, 0, 0);
        return tv;
    }

    /**
     * Divider 3 px tall across the parent's width, with 5 px side margins and 15 px below, in the
     * platform holo blue dark colour.
     */
    protected View RenderLine() {
        View line = new View(getActivity());
        LayoutParams lineparams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 3);
        lineparams.setMargins(5, 0, 5, 15);
        line.setLayoutParams(lineparams);
        line.setBackgroundColor(getResources().getColor(
                android.R.color.holo_blue_dark));
        return line;
    }

    /**
     * Vertical container filling its parent with weight 1, centred, with 15 px side and 10 px top
     * and bottom margins; most field renderers wrap their widgets in one.
     */
    protected LinearLayout RenderLinearLayout() {

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        parms.weight = 1;
        parms.gravity = Gravity.CENTER;
        parms.setMargins(15, 10, 15, 10);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(parms);
        ll.setOrientation(LinearLayout.VERTICAL);

        return ll;
    }

    /**
     * Same as RenderLinearLayout but with 1 px margins on every side.
     */
    protected LinearLayout RenderHolderLinearLayout() {

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        parms.weight = 1;
        parms.gravity = Gravity.CENTER;
        parms.setMargins(1, 1, 1, 1);

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(parms);

        ll.setOrientation(LinearLayout.VERTICAL);

        return ll;
    }

    /**
     * Horizontal version of RenderLinearLayout with the same margins.
     */
    protected LinearLayout RenderLinearLayoutHorizontal() {

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        parms.weight = 1;
        parms.gravity = Gravity.CENTER;
        parms.setMargins(15, 10, 15, 10);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(parms);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        return ll;
    }

    /**
     * Returns the android_blue resource colour; onCreate uses it for the action-bar background,
     * and it is public so a subclass can override it.
     */
    public int FetchColor() {
        return getResources().getColor(R.color.android_blue);
    }

    /**
     * Horizontal row that wraps its height and has no bottom margin.
     */
    protected LinearLayout RenderLinearLayoutHorizontalWrapContent() {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        parms.weight = 1;
        parms.gravity = Gravity.CENTER;
        parms.setMargins(15, 10, 15, 0);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(parms);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        return ll;
    }

    /**
     * Appends to parentView a vertical block holding an initially empty title row and then a row
     * with an info icon beside an empty horizontal container, which is returned for the caller to
     * fill. Tapping the icon reveals Title in the title row.
     */
    protected LinearLayout RenderEditModeLinearLayout(
            final LinearLayout parentView, final String Title) {

        LinearLayout mainlayout = new LinearLayout(getActivity());
        mainlayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams editparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        editparams.weight = 1;
        editparams.gravity = Gravity.CENTER;
        editparams.setMargins(15, 10, 15, 0);

        final LinearLayout Editlayout = new LinearLayout(getActivity());
        Editlayout.setOrientation(LinearLayout.HORIZONTAL);

        final LinearLayout NewTextlayout = new LinearLayout(getActivity());
        NewTextlayout.setOrientation(LinearLayout.HORIZONTAL);
        NewTextlayout.setLayoutParams(editparams);
        mainlayout.setLayoutParams(editparams);
        Editlayout.setLayoutParams(editparams);
        // Shared by the returned container and by the title TextView created on the first click.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        ImageView iv = new ImageView(getActivity());
        LayoutParams ivparams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        iv.setLayoutParams(ivparams);
        iv.setScaleType(ScaleType.FIT_XY);

        iv.setImageResource(android.R.drawable.ic_dialog_info);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Show the title text only once
                if (NewTextlayout.getChildCount() < 1) {
                    TextView tv = new TextView(getActivity());
                    tv.setLayoutParams(params);

                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(Color.BLUE);

                    tv.setText(Title);
                    tv.setTextSize(14);
                    NewTextlayout.addView(tv);
                }

            }
        });

        LinearLayout ll = new LinearLayout(getActivity());
        ll.setLayoutParams(params);

        ll.setOrientation(LinearLayout.HORIZONTAL);
        Editlayout.addView(iv);
        Editlayout.addView(ll);
        mainlayout.addView(NewTextlayout);
        mainlayout.addView(Editlayout);
        parentView.addView(mainlayout);

        return ll;
    }

    /**
     * textColor goes through Color.parseColor, so it must be a form such as "#RRGGBB" or a colour
     * name that method knows; anything else throws IllegalArgumentException.
     */
    protected TextView RenderTextView(String text, String textColor,
            boolean bold, int fontSize) {
        TextView textLabel = new TextView(getActivity());
        textLabel.setTextSize(fontSize);
        textLabel.setTextColor(Color.parseColor(textColor));
        if (bold) {
            textLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
        textLabel.setText(text);
        return textLabel;
    }

    /**
     * Appends a floating-label field wrapped in a RenderLinearLayout container and returns its
     * inner EditText, which is where the user's input is read from.
     */
    protected EditText RenderEditTextField(LinearLayout parentView,
            String fieldTitle, String fieldvalue) {

        LinearLayout ll = RenderLinearLayout();

        FloatLabelEditText floatlabel = new FloatLabelEditText(getActivity(),
                fieldTitle, fieldvalue);

        ll.addView(floatlabel);
        parentView.addView(ll);

        return floatlabel.getEditText();
    }

    /**
     * Builds a labelled spinner whose items are the column's default value, which must be a List
     * of SpinnerObject, and preselects the row's current value. The error icon beside it starts
     * hidden. A failure before the spinner is returned, such as a bad cast, yields null.
     */
    protected Spinner RenderSelection(LinearLayout parentView, OEColumn field,
            OEDataRow _ObjectData) {

        try {

            @SuppressWarnings("unchecked")
            List<SpinnerObject> spinnerRows = (List<SpinnerObject>) field
                    .getFieldDefaultValue();

            ArrayAdapter<SpinnerObject> spinnerAdapter = new ArrayAdapter<SpinnerObject>(
                    getActivity(), R.layout.spinner_item, spinnerRows);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;

            LinearLayout ll = RenderLinearLayout();

            Spinner spinner = new Spinner(getActivity());

            spinner.setBackgroundColor(Color.TRANSPARENT);
            spinner.setAdapter(spinnerAdapter);
            spinner.setLayoutParams(params);

            LinearLayout holder = RenderLinearLayout();
            holder.setOrientation(LinearLayout.HORIZONTAL);
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.ic_error);
            iv.setPadding(5, 0, 0, 10);
            iv.setVisibility(View.GONE);

            holder.addView(spinner);
            holder.addView(iv);

            ll.addView(SetFieldTitle(field.getTitle()));
            ll.addView(holder);
            parentView.addView(ll);
            // The current id is first read as the id of the column's many-to-one record; if that
            // throws, the column is read as a plain int, and if both fail the spinner is returned
            // with its first item selected. A null record leaves the id at 0.
            int current_id = 0;
            try {
                OEM2ORecord m2oRec = _ObjectData.getM2ORecord(field.getName());
                OEDataRow row = m2oRec.browse();
                if (row != null) {
                    current_id = Integer.parseInt(row.getString("id"));
                }
            } catch (Exception ex) {
                try {
                    current_id = _ObjectData.getInt(field.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                    return spinner;
                }
            }
            try {
                for (SpinnerObject item : spinnerRows) {
                    // current_id is boxed to Integer for equals, so only an Integer id of the same
                    // value matches; with no match the first item stays selected.
                    if (item.getId().equals(current_id)) {
                        spinner.setSelection(spinnerRows.indexOf(item));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return spinner;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;

    }

    /**
     * Read-only twin of RenderEditTextField: the EditText is disabled before it is added.
     */
    protected EditText RenderTextField(LinearLayout parentView,
            String fieldTitle, String fieldvalue) {

        LinearLayout ll = RenderLinearLayout();

        FloatLabelEditText floatlabel = new FloatLabelEditText(getActivity(),
                fieldTitle, fieldvalue);
        floatlabel.getEditText().setEnabled(false);
        ll.addView(floatlabel);
        parentView.addView(ll);

        return floatlabel.getEditText();
    }

    /**
     * Preset for the first line of a list row: bold, size 16, dark blue.
     */
    protected TextView RenderLineOneTextView(String text) {

        return RenderTextView(text, "#0F5CA8", true, 16);

    }

    /**
     * Preset for a second line: bold, size 12, grey.
     */
    protected TextView RenderLineTwoTextView(String text) {
        return RenderTextView(text, "#666666", true, 12);
    }

    /**
     * Inflates tag_textview keeping the layout's own background; the red and blue variants below
     * replace it with their own drawables.
     */
    protected View RenderGreenTagView(String text) {
        LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.tag_textview, null);
        TextView textLabel = (TextView) ll
                .findViewById(R.id.tag_notificationtext);
        textLabel.setText(text);
        return ll;
    }

    protected View RenderRedTagView(String text) {
        LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.tag_textview, null);
        ll.setBackgroundResource(R.drawable.tag_rectangle_red);
        TextView textLabel = (TextView) ll
                .findViewById(R.id.tag_notificationtext);
        textLabel.setText(text);

        return ll;
    }

    protected View RenderBlueTagView(String text) {
        LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.tag_textview, null);
        ll.setBackgroundResource(R.drawable.tag_rectangle_blue);
        TextView textLabel = (TextView) ll
                .findViewById(R.id.tag_notificationtext);
        textLabel.setText(text);

        return ll;
    }

    /**
     * color is a packed ARGB int such as Color.RED, not a resource id; the background is always
     * the black rounded drawable.
     */
    protected View RenderTagView(String text, int color) {
        LinearLayout ll = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.tag_textview, null);

        ll.setBackgroundResource(R.drawable.roundedtagview_black);

        TextView textLabel = (TextView) ll
                .findViewById(R.id.tag_notificationtext);

        textLabel.setText(text);
        textLabel.setTextColor(color);
        return ll;
    }

    /**
     * With syncstatus true, a negative id gives a green background and zero or more gives yellow;
     * with false no background is set. syncstatus is unboxed, so null throws NullPointerException.
     */
    public LinearLayout CreateBaseLinearLayout(Context context, int id,
            Boolean syncstatus) {

        LinearLayout layout = new LinearLayout(context);

        LayoutParams Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        Params.setMargins(20, 20, 20, 20);
        layout.setId(id);

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(20, 20, 20, 20);
        if (syncstatus) {
            if (id < 0) {
                layout.setBackgroundColor(Color.GREEN);
            } else {
                layout.setBackgroundColor(Color.YELLOW);
            }
        }

        return layout;
    }

    /**
     * For each filter column, adds a spinner with an ALL entry when the type's class is exactly
     * OEManyToOne, otherwise a text field, and stores it under the column name; then appends the
     * group-by control. The filter columns are fetched again for the loop, so db() runs twice.
     */
    protected LinearLayout AddFilterControls() {
        List<OEColumn> filterColumns = db().getFilterColumns();
        LinearLayout outerLayout = RenderLinearLayout();

        if (filterColumns.size() > 0) {

            for (OEColumn field : db().getFilterColumns()) {
                if (field.getType().getClass()
                        .equals(OEManyToOne.class)) {

                    // RequiredField false prepends the ALL entry with id -1, and the default of 0
                    // means no preselection.
                    Spinner spinner = RenderFilterSpinnerField(outerLayout,
                            field, false);

                    getControls().put(field.getName(), spinner);
                } else {
                    EditText editText = RenderFilterTextField(outerLayout,
                            field.getName(), field.getTitle(), field.getHelp());
                    getControls().put(field.getName(), editText);
                }
            }
        }
        AddGroupByControl(outerLayout);
        return outerLayout;
    }

    /**
     * Uses the model's group-by columns when there are any; otherwise a non-empty default key
     * alone is offered. With neither, no Group_By spinner exists and ReadGroupByControl returns
     * null. The default key is preselected when it matches a column name.
     */
    protected void AddGroupByControl(LinearLayout parentView) {
        List<OEColumn> groupbyColumns = db().getGroupByColumns();
        String defaultGroupKey = db().DefaultGroupKey();
        if (groupbyColumns.size() > 0)
            RenderGroupBySpinnerField(parentView, groupbyColumns,
                    defaultGroupKey);
        else if (defaultGroupKey.length() > 0) {
            List<OEColumn> grpCols = new ArrayList<OEColumn>();
            OEColumn grpCol = db().getModelColumn(defaultGroupKey);

            grpCols.add(grpCol);
            RenderGroupBySpinnerField(parentView, grpCols, defaultGroupKey);
        }

    }

    /**
     * Returns the selected column name and stores it in _groupkey; with no Group_By spinner or no
     * selection it returns null and leaves _groupkey unchanged.
     */
    protected String ReadGroupByControl() {

        String groupKey = null;
        Spinner groupByspinner = (Spinner) getControls().get("Group_By");
        if (groupByspinner != null && groupByspinner.getSelectedItem() != null) {
            SpinnerObject so = (SpinnerObject) groupByspinner.getSelectedItem();

            // The id must be a String, which holds because group-by entries are built from column
            // names.
            SetGroupKey((String) so.getId());
            groupKey = _groupkey;
        }
        return groupKey;
    }

    /**
     * Collects filter values by column name: a many-to-one spinner contributes its selected id
     * unless it is ALL, and a text field contributes its Editable even when empty. Example: a
     * spinner on ALL plus a field holding "abc" gives only the text column mapped to "abc".
     * AddFilterControls must have run, since controls are fetched and cast with no null check.
     */
    protected Dictionary<String, Object> ReadFilterControls() {
        List<OEColumn> filterColumns = db().getFilterColumns();
        Dictionary<String, Object> values = new Hashtable<String, Object>();

        if (filterColumns.size() > 0) {
            for (OEColumn field : db().getFilterColumns()) {
                if (field.getType().getClass()
                        .equals(OEManyToOne.class)) {

                    Spinner spinner = (Spinner) getControls().get(
                            field.getName());
                    SpinnerObject spinnerObject = (SpinnerObject) spinner
                            .getSelectedItem();
                    if (spinnerObject != null
                            && ((Integer) spinnerObject.getId()) != -1) {
                        values.put(field.getName(), spinnerObject
                                .getId());
                    }
                } else {
                    EditText editText = (EditText) getControls().get(
                            field.getName());
                    values.put(field.getName(), editText.getText());
                }
            }
        }
        return values;
    }

    /**
     * Makes one entry per column, with the column name as id and its title as label, and registers
     * the spinner under Group_By, so a second call replaces the first in the dictionary. A default
     * value matching no name selects position 0.
     */
    public Spinner RenderGroupBySpinnerField(LinearLayout parentView,
            List<OEColumn> Fields, Object defaultvalue) {
        Spinner spin = null;
        try {

            List<SpinnerObject> spinnerRows = new ArrayList<SpinnerObject>();
            for (OEColumn field : Fields) {
                spinnerRows.add(new SpinnerObject(field.getName(), field
                        .getTitle()));
            }
            ArrayAdapter<SpinnerObject> spinnerAdapter = new ArrayAdapter<SpinnerObject>(
                    getActivity(), R.layout.spinner_item, spinnerRows);

            spin = new Spinner(getActivity());
            spin.setAdapter(spinnerAdapter);
            spin.setGravity(Gravity.LEFT);

            LinearLayout ll = RenderLinearLayout();

            ll.addView(SetFieldTitle("Group BY"));
            ll.addView(spin);
            getControls().put("Group_By", spin);
            parentView.addView(ll);
            int position = 0;
            if (defaultvalue != null) {
                for (SpinnerObject item : spinnerRows) {
                    if ((item.getId()).equals(defaultvalue)) {
                        position = spinnerRows.indexOf(item);
                        break;
                    }
                }
                spin.setSelection(position);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return spin;
    }

    public Spinner RenderFilterSpinnerField(LinearLayout parentView,
            OEColumn Field, Boolean RequiredField) {
        // Delegates with the column's own name, title and help and a default of 0, so nothing is
        // preselected.
        return RenderFilterSpinnerField(parentView, Field.getName(),
                Field.getTitle(), Field.getHelp(), Field, RequiredField, 0);
    }

    public Spinner RenderFilterSpinnerField(LinearLayout parentView,
            OEColumn Field, Boolean RequiredField, int defaultvalue) {
        return RenderFilterSpinnerField(parentView, Field.getName(),
                Field.getTitle(), Field.getHelp(), Field, RequiredField,
                defaultvalue);
    }

    /**
     * Loads rows from the many-to-one column's helper, optionally after ALL (-1), registers the
     * spinner under name and attaches a SpinnerchangedListener. With a positive defaultvalue, the
     * listener skips its first selection event. Returns null if the column's type isn't
     * OEManyToOne, as that cast runs before the spinner exists.
     */
    public Spinner RenderFilterSpinnerField(LinearLayout parentView,
            String name, String title, String help, OEColumn Field,
            Boolean RequiredField, int defaultvalue) {
        Spinner spin = null;
        try {

            List<SpinnerObject> spinnerRows = new ArrayList<SpinnerObject>();
            if (!RequiredField)
                spinnerRows.add(new SpinnerObject(-1, "ALL"));

            spinnerRows.addAll(((OEManyToOne) Field.getType()).getDBHelper()
                    .SelectSpinnerData());

            ArrayAdapter<SpinnerObject> spinnerAdapter = new ArrayAdapter<SpinnerObject>(
                    getActivity(), R.layout.spinner_item, spinnerRows);

            spin = new Spinner(getActivity());
            spin.setAdapter(spinnerAdapter);
            spin.setGravity(Gravity.LEFT);

            LinearLayout ll = RenderLinearLayout();

            ll.addView(SetFieldTitle(title));
            ll.addView(spin);
            getControls().put(name, spin);
            if (defaultvalue > 0)
                spin.setOnItemSelectedListener(new SpinnerchangedListener(name,
                        Field, spin, true));
            else
                spin.setOnItemSelectedListener(new SpinnerchangedListener(name,
                        Field, spin, false));
            parentView.addView(ll);
            // current_id holds the wanted record id, then is reused as the list position of the
            // match. Example: defaultvalue 7 with rows ALL(-1), 3 and 7 gives position 2. The
            // Integer cast unboxes, so values rather than references are compared.
            int current_id = 0;
            if (defaultvalue > 0) {
                current_id = defaultvalue;

                for (SpinnerObject item : spinnerRows) {
                    if (((Integer) item.getId()) == current_id) {
                        current_id = spinnerRows.indexOf(item);
                        break;
                    }
                }
                spin.setSelection(current_id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return spin;
    }

    /**
     * Replaces the child spinner's adapter with rows whose parentColumnName column equals the id
     * chosen in the parent spinner, or all rows when that spinner or its selection is missing.
     * Nothing happens unless the child's own parent column exists in the model. The reloaded list
     * has no ALL entry, and the child's selection returns to its first item.
     */
    private void ReBindSpinner(String parentColumnName, OEColumn field,
            SpinnerObject Selecteditem) {
        try {
            if (field.getType() instanceof OEManyToOne) {
                OEColumn parentField = db().getModelColumn(
                        ((OEManyToOne) field.getType()).getParentColumnName());
                if (parentField != null) {
                    String where = null;
                    String[] whereArgs = null;

                    // the View/field which is getting changed's parent must be
                    // accessible
                    if (parentField != null) {

                        Spinner parrentSpinner = (Spinner) getControls().get(
                                parentColumnName);
                        if (parrentSpinner != null) {
                            SpinnerObject spinnerObject = (SpinnerObject) parrentSpinner
                                    .getSelectedItem();

                            if (spinnerObject != null) {
                                where = parentColumnName + " = ?";
                                // The id is turned into a string argument; for example a selected
                                // id 4 gives where "<parentColumnName> = ?" with args {"4"}.
                                whereArgs = new String[] { ""
                                        + spinnerObject.getId() };
                            }
                        }

                    }
                    List<SpinnerObject> newList = ((OEManyToOne) field.getType())
                            .getDBHelper().SelectSpinnerData("id", "name",
                                    where, whereArgs, null);

                    ArrayAdapter<SpinnerObject> spinadapter = new ArrayAdapter<SpinnerObject>(
                            getActivity(), R.layout.spinner_item, newList);
                    ((Spinner) getControls().get(field.getName()))
                            .setAdapter(spinadapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a title, a divider and a 20-em EditText with 24 sp text inside a RenderLinearLayout
     * wrapper.
     */
    private EditText RenderFilterTextField(LinearLayout parentView,
            String name, String title, String help) {
        LinearLayout ll = RenderLinearLayout();
        ll.addView(SetFieldTitle(title));
        ll.addView(RenderLine());

        EditText et = new EditText(getActivity());
        et.setEms(20);
        et.setTextSize(24);
        et.setGravity(Gravity.LEFT);
        ll.addView(et);
        parentView.addView(ll);
        return et;
    }

    /**
     * Listener for filter spinners: when the column is many-to-one and names a child column, a
     * selection reloads the child's spinner with rows under the chosen parent.
     */
    class SpinnerchangedListener implements OnItemSelectedListener {
        public Spinner thisspinner = null;
        boolean firstTrigger = true;
        public String Rowname;
        OEColumn currentColumn;

        public SpinnerchangedListener(String name, OEColumn type, Spinner spin,
                boolean firsttrigger) {
            Rowname = name;
            currentColumn = type;
            thisspinner = spin;
            firstTrigger = firsttrigger;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
            // Only one event is swallowed when firstTrigger starts true; every later selection
            // goes through the rebind check.
            if (firstTrigger)
                firstTrigger = false;
            else if (currentColumn.getType().getClass()
                    .equals(OEManyToOne.class)) {
                String childColumnName = ((OEManyToOne) currentColumn.getType())
                        .getChildColumnName();
                if (childColumnName != null
                        && !childColumnName.equalsIgnoreCase("")) {
                    // The child column is resolved through db(), so it must belong to this
                    // fragment's model, and its spinner must already be in the controls dictionary
                    // under its name, or ReBindSpinner only prints the error.
                    OEColumn childcolumn = db().getModelColumn(
                            childColumnName);
                    // Rowname is used as the parent column name, so the spinner's registered name
                    // must equal the column the child filters on.
                    ReBindSpinner(Rowname, childcolumn,
                            (SpinnerObject) parent.getItemAtPosition(pos));
                }
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * The background callable runs on a worker thread. The dialog is dismissed on the UI thread
     * afterwards, and the end callable runs there only if the background call succeeded.
     */
    public static class BaseAsyncTask extends
            AsyncTask<Void, Void, Boolean> {
        /**
         * Shown in the constructor, so the dialog appears when the task is created, before
         * execute; dismissed in onPostExecute.
         */
        OEDialog pdialog = null;
        Callable<String> asyncBackgroundFunction;
        /**
         * Stays null when the three-argument constructor is used.
         */
        Callable<String> asyncEndFunction = null;

        /**
         * Construct on the UI thread, since the dialog is shown here.
         */
        public BaseAsyncTask(Context context, String title,
                Callable<String> asyncFunction) {
            this.pdialog = new OEDialog(context,false,title);
            pdialog.show();
            asyncBackgroundFunction = asyncFunction;
        }

        public BaseAsyncTask(Context context, String title,
                Callable<String> asyncFunction, Callable<String> asyncEndFunction) {
            this.pdialog = new OEDialog(context,false, title);
            pdialog.show();
            asyncBackgroundFunction = asyncFunction;
            this.asyncEndFunction = asyncEndFunction;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The callable's return value is discarded. An exception clears the success flag,
                // and onPostExecute then skips the end callable.
                asyncBackgroundFunction.call();
            } catch (Exception e) {
                return false;
            }
            return true;

        }

        protected void onPostExecute(Boolean success) {

            // The dialog is dismissed whether the background call succeeded or not; a cancelled
            // task never reaches this method.
            pdialog.dismiss();
            try {
                // The end callable is optional, runs only after a successful background call, and
                // any exception it throws is swallowed.
                if (success && asyncEndFunction != null) {
                    asyncEndFunction.call();
                }
            } catch (Exception e) {

            }

        }

    }
}
