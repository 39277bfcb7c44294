/*
 * Abstract base fragment that loads rows from its db() model and shows them either as a flat
 * ListView or, when a group key is set, as a grouped ExpandableListView. Subclasses configure it
 * before the view is created: addFilter builds an equality WHERE clause, allowAddNew enables the
 * "new" action, and HasCircelRefresh wraps the list in a pull-to-refresh layout that runs a
 * Callable in the background. mRecordsList and originallist hold the loaded rows that quick
 * search, sync reloads and the adapters share, and _groupkey decides on every refresh which of the
 * two adapters gets the data. Clicks, long presses and group expands go to overridable hooks, and
 * Render/Show helpers fill the standard list item layout.
 */
package com.renroza.bsafe.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.listview.ALExpandableListAdapter;
import com.renroza.bsafe.base.listview.ALListAdapter;
import com.renroza.bsafe.base.listview.FragmentListInterface;
import com.renroza.bsafe.base.listview.OEGroup;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEM2ORecord;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEDialog;
import com.renroza.bsafe.base.widgets.CircleRefreshLayout.CircleRefreshLayout;
import com.renroza.bsafe.base.widgets.FloatingActionButton.FloatingActionButton;
import com.renroza.bsafe.util.Base64Helper;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public abstract class BaseListFragment extends BaseFragment implements FragmentListInterface {
    /**
     * Used by AsyncRefreshClose to log a failure of the refresh Callable instead of letting it end
     * the task.
     */
    public static final Logger aLog = Logger.getLogger(BaseListFragment.class.getSimpleName());
    public OEDialog syncDialog;
    /**
     * Gates the search menu entry, the floating search button and the call to showSearchView from
     * both.
     */
    public boolean _AllowSearch = false;
    public boolean _AllowCleanup = false;
    /**
     * Read once in onCreate. When true, _groupkey takes db().DefaultGroupKey(), so it must be set
     * before onCreate runs to take effect.
     */
    public boolean _AllowGrouping = true;
    /**
     * onCreateView creates only one of the two adapters, chosen by _groupkey, and the other stays
     * null. Every refresh path therefore checks _groupkey before touching an adapter.
     */
    public ALListAdapter listAdapter = null;
    public ALExpandableListAdapter expandableListAdapter = null;
    public ListView mListview = null;
    /**
     * Rows currently backing the list. When it is already non-null as onCreateView runs, the
     * database query is skipped and this list is shown as is.
     */
    public List<OEDataRow> mRecordsList = null;
    /**
     * Unfiltered result of the query in onCreateView. Quick search restores it when the query is
     * cleared.
     */
    public List<OEDataRow> originallist = null;
    public List<OEDataRow> favouritelist = null;
    /**
     * Set by HasCircelRefresh. Checked in onCreateView to decide whether the list is wrapped in a
     * CircleRefreshLayout.
     */
    public boolean HasCircleRefresh = false;
    public CircleRefreshLayout refreshlayout = null;
    /**
     * Non-null enables the "new" menu entry and floating button. StartCreatenewFragment opens this
     * instance.
     */
    protected BaseDetailFragment _DetailFragment;
    /**
     * Equality filters collected by addFilter and turned into where_Filter and whereArgs_Filter in
     * onCreateView.
     */
    protected OEValues _Filters;
    protected Bundle _DetailsBundle;
    /**
     * Built in onCreateView and reused by raiseSyncFinish, so a reload after a sync applies the
     * same filter as the first load. Both stay null when there are no filters.
     */
    String where_Filter = null;
    String[] whereArgs_Filter = null;
    /**
     * Run on a background thread by AsyncRefreshClose each time the user pulls to refresh.
     */
    Callable<String> CircleRefreshAsyncFunction = null;
    /**
     * Index of the open group, or -1 when none is open. Used so that only one group stays expanded
     * at a time.
     */
    private int lastExpandedPosition = -1;
    /**
     * Arrow image of the group clicked last, kept so its arrow can be turned back down when
     * another group is clicked.
     */
    private ImageView lastClickedIndicator = null;
    /**
     * Image shown when a row has no usable class_type, image_small or image value, or when
     * decoding fails.
     */
    private int no_image = R.drawable.noimage;

    public BaseListFragment() {
    }

    /**
     * Creates the filter map lazily. Filters are only applied when onCreateView loads rows while
     * mRecordsList is still null, so they must be added before the view is created. Each pair
     * becomes "key = ?", and the pairs are joined with AND.
     */
    public void addFilter(String key, Object value) {
        if (_Filters == null) {
            _Filters = new OEValues();
        }
        _Filters.put(key, value);
    }

    /**
     * Must be called before onCreateView, because the refresh layout is inflated there. The
     * Callable runs off the UI thread, so it should not touch views.
     */
    public void HasCircelRefresh(Callable<String> asyncFunction) {
        this.HasCircleRefresh = true;
        this.CircleRefreshAsyncFunction = asyncFunction;
    }

    /**
     * Hides quick search by passing an empty query and no listener to the main activity.
     */
    public void DisableQuickSearch() {
        scope.main().AllowQuickSearch(false, "", null);
    }

    /**
     * Installs a listener on the main activity's search field that filters on the single column
     * filterkey. Queries shorter than 3 characters restore originallist. Longer ones are filtered
     * only on submit, not while typing.
     */
    public void AllowQuickSearch(boolean allow, String query, final String filterkey) {
        scope.main().AllowQuickSearch(allow, query, new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String filterstring) {

                // A null or short query resets both the adapter and mRecordsList to the unfiltered
                // rows.
                if (filterstring == null || filterstring.length() < 3) {

                    if (_groupkey == null || _groupkey.equals("")) {
                        listAdapter.setData(originallist);

                    } else {
                        expandableListAdapter.setData(originallist);
                    }

                    mRecordsList = originallist;


                } else {
                    // Filtering reads mRecordsList, and this branch does not reassign it. Each
                    // submit therefore filters the same base list rather than narrowing the
                    // previous result. Example: with rows named "Alpha" and "Beta", submitting
                    // "alp" keeps only Alpha.
                    int count = mRecordsList.size();
                    ArrayList<OEDataRow> newValues = new ArrayList<OEDataRow>();
                    for (int i = 0; i < count; i++) {
                        OEDataRow row = mRecordsList.get(i);

                        boolean bMatch = true;


                        // Match rules: an OEM2ORecord compares its display value, and a String
                        // compares directly, both as case-insensitive substring matches. A value
                        // of any other type leaves bMatch true, so the row is kept. A null value
                        // drops the row.
                        if (row.get(filterkey) != null) {
                            if (row.get(filterkey).getClass().equals(OEM2ORecord.class)) {
                                bMatch = row.getM2ORecord(filterkey).getValue().toLowerCase().contains(filterstring.toLowerCase());
                            } else if (row.get(filterkey).getClass().equals(String.class)) {
                                if (!String.valueOf(filterkey).equalsIgnoreCase("")) {
                                    bMatch = row.getString(filterkey).toLowerCase().contains(String.valueOf(filterstring).toLowerCase());
                                }
                            }
                        } else {
                            bMatch = false;
                        }

                        if (bMatch) {
                            newValues.add(row);

                        }
                    }
                    // set new data to the list


                    if (_groupkey == null || _groupkey.equals("")) {
                        // Only the adapter is updated here. mRecordsList keeps the full list, so a
                        // later short query can still restore it.
                        listAdapter.setData(newValues);

                    } else {
                        expandableListAdapter.setData(newValues);
                    }
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String filterstring) {

                // Typing only ever resets. Text of 3 or more characters does nothing until it is
                // submitted.
                if (filterstring == null || filterstring.length() < 3) {
                    if (_groupkey == null || _groupkey.equals("")) {
                        listAdapter.setData(originallist);

                    } else {
                        expandableListAdapter.setData(originallist);
                    }

                    mRecordsList = originallist;


                }

                return true;
            }
        });

    }

    /**
     * Replaces the fallback image used by CreateListItemView. It affects only rows rendered after
     * the call.
     */
    public void setDefaultNoImage(int ResID) {

        no_image = ResID;
    }

    /**
     * No drawer entries by default. Subclasses override this to add their own.
     */
    @Override
    public List<DrawerItem> drawerMenus(Context context) {

        return null;
    }

    /**
     * Builds or reuses the row view from the listitem layout, colours it by the row's state and
     * picks its image.
     */
    @Override
    public LinearLayout CreateListItemView(Context context, OEDataRow row, View view) {
        // The recycled view is reused when the list supplies one, which avoids inflating a new
        // layout for every row.
        View newView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            newView = inflater.inflate(R.layout.listitem, null);
        } else {

            newView = view;

        }

        LinearLayout container_view = (LinearLayout) newView.findViewById(R.id.listview_parent_container);


        // An error status wins over sync state and gives an orange row. An unsynced row is light
        // green when its id is negative and yellow otherwise. Every other row is white.
        if (row.getString("error_status").contains("error")) {

            container_view.setBackgroundColor(getResources().getColor(R.color.android_orange_dark));

        } else {
            // sync_status is stored as the ordinal of OEDatabase.SYNC_STATUS, so it is compared by
            // ordinal here.
            if (row.getInt("sync_status") == OEDatabase.SYNC_STATUS.UN_SYNCED.ordinal()) {
                if (row.getInt("id") < 0) {
                    container_view.setBackgroundColor(getResources().getColor(R.color.android_green_light));
                } else {
                    container_view.setBackgroundColor(getResources().getColor(R.color.android_yellow));
                }
            } else {
                container_view.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        // Image priority is class_type, then image_small, then image, then no_image. The values
        // "false" and "" count as absent. Any exception, such as a failed decode, falls back to
        // no_image.
        ImageView image = (ImageView) newView.findViewById(R.id.listitem_imageview);
        try {
            if (!row.getString("class_type").equalsIgnoreCase("false") && !row.getString("class_type").equalsIgnoreCase("")) {
                // Takes the last character of class_type and draws it as a letter image. Example:
                // "ABC" gives "C".
                String alphabet = row.getString("class_type").substring(row.getString("class_type").length() - 1, row.getString("class_type").length());


                image.setImageBitmap(Base64Helper.getAlphabetImage(getActivity(), alphabet));
            } else if (!row.getString("image_small").equalsIgnoreCase("false") && !row.getString("image_small").equalsIgnoreCase("")) {
                image.setImageBitmap(Base64Helper.getBitmapImage(context, row.getString("image_small")));

            } else if (!row.getString("image").equalsIgnoreCase("false") && !row.getString("image").equalsIgnoreCase("")) {
                image.setImageBitmap(Base64Helper.getBitmapImage(context, row.getString("image")));
            } else {
                image.setImageResource(this.no_image);
            }
        } catch (Exception ex) {
            image.setImageResource(this.no_image);
        }
        return (LinearLayout) newView;
    }

    @Override
    public void OnChildItemClickedEvent(OEDataRow row) {

    }

    @Override
    public void OnGroupExpandListenerEvent(OEGroup groupItem) {

    }

    /**
     * Grouping is decided here, before onCreateView, because the grouped and flat branches build
     * different views and adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (_AllowGrouping) {
            _groupkey = db().DefaultGroupKey();
        }

    }

    /**
     * Each action menu is inflated only when its feature is enabled, so disabled actions never
     * show up.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (_DetailFragment != null) {
            inflater.inflate(R.menu.menu_base_fragment_addnew, menu);
        }
        if (_AllowSync) {
            inflater.inflate(R.menu.menu_base_fragment_sync, menu);
        }
        if (_AllowSearch) {
            inflater.inflate(R.menu.menu_base_fragment_search, menu);
        }
    }

    /**
     * Called with true from onCreateView. It shows the activity's floating menu and adds New, Sync
     * and Search buttons in that order, one per enabled feature. Each button collapses the menu
     * before acting. Passing false removes every button and hides the menu.
     */
    public void setHasFloatingActions(boolean enabled) {
        if (enabled) {
            scope.main().floatingActionMenu.setVisibility(View.VISIBLE);

            if (_DetailFragment != null) {

                FloatingActionButton addnew = new FloatingActionButton(this.getActivity());
                addnew.setIcon(R.drawable.ic_action_notes);
                addnew.setTitle("New");
                addnew.setColorNormal(FetchColor());
                addnew.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        scope.main().floatingActionMenu.collapse();
                        StartCreatenewFragment();
                    }
                });
                scope.main().floatingActionMenu.addButton(addnew);
            }
            if (_AllowSync) {
                FloatingActionButton sync = new FloatingActionButton(this.getActivity());
                sync.setIcon(R.drawable.ic_action_sync);
                sync.setTitle("Sync");
                sync.setColorNormal(FetchColor());
                sync.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        scope.main().floatingActionMenu.collapse();
                        // The flag is read again at click time, so clearing _AllowSync after the
                        // button was added stops the sync.
                        if (_AllowSync) {
                            requestSync();
                        }
                    }
                });
                scope.main().floatingActionMenu.addButton(sync);
            }
            if (_AllowSearch) {
                FloatingActionButton search = new FloatingActionButton(this.getActivity());
                search.setIcon(R.drawable.ic_action_search);
                search.setTitle("Search");
                search.setColorNormal(FetchColor());
                search.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        scope.main().floatingActionMenu.collapse();
                        if (_AllowSearch) {
                            showSearchView();
                        }
                    }
                });
                scope.main().floatingActionMenu.addButton(search);
            }

            scope.main().floatingActionMenu.SetBaseButtonColor(FetchColor());

        } else {
            scope.main().floatingActionMenu.removeAllButton();
            scope.main().floatingActionMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a custom floating button, tinted with FetchColor, that collapses the menu before
     * running the given listener. The button is returned so the caller can change it later.
     */
    public FloatingActionButton AddFloatingAction(String title, int ResId_Icon, final View.OnClickListener clicklistner) {
        FloatingActionButton item = new FloatingActionButton(this.getActivity());
        item.setIcon(ResId_Icon);
        item.setTitle(title);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scope.main().floatingActionMenu.collapse();
                clicklistner.onClick(v);
            }
        });

        item.setColorNormal(FetchColor());
        scope.main().floatingActionMenu.addButton(item);
        return item;
    }

    /**
     * Enables creating records with the given detail fragment, which opens with id 0 and no extra
     * arguments.
     */
    public void allowAddNew(BaseDetailFragment instance) {
        _DetailFragment = instance;

    }

    /**
     * Same as the single-argument form, but the given bundle is passed to the detail fragment.
     * StartCreatenewFragment overwrites its "id" entry.
     */
    public void allowAddNew(BaseDetailFragment instance, Bundle Details) {
        _DetailFragment = instance;
        _DetailsBundle = Details;

    }

    /**
     * The three base items are consumed even when their feature flag is off. Any other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_base_fragment_addnew:
                StartCreatenewFragment();

                return true;

            case R.id.menu_base_fragment_sync:

                if (_AllowSync) {
                    requestSync();
                }
                return true;
            case R.id.menu_base_fragment_search:
                if (_AllowSearch) {
                    showSearchView();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Opens the detail fragment with record id 0. When a bundle was supplied, "id" is written into
     * that same bundle before it is passed on, so the caller's bundle is changed.
     */
    private void StartCreatenewFragment() {
        if (_DetailFragment != null) {

            int NEW_ID = 0;

            if (_DetailsBundle == null) {
                new AppScope(this.getActivity()).main().startDetailFragment(_DetailFragment, NEW_ID);
            } else {
                _DetailsBundle.putInt("id", NEW_ID);
                new AppScope(this.getActivity()).main().startDetailFragment(_DetailFragment, _DetailsBundle);

            }
        }

    }


    /**
     * Asks the main activity to sync the content authority held in _Authority. The reload happens
     * later, in raiseSyncFinish.
     */
    @Override
    public void requestSync() {
        scope.main().requestSync(_Authority);

    }

    /**
     * Reloads every row with no filter and hands it straight to the active adapter. mRecordsList
     * and originallist are left unchanged.
     */
    public void raiseDataSetChanged() {

        if (_groupkey == null || _groupkey.equals("")) {
            listAdapter.setData(db().select());
        } else {
            expandableListAdapter.setData(db().select());
        }
    }

    /**
     * After the superclass handles the sync result, rows are reloaded with the saved filter.
     * mRecordsList is updated but originallist is not, so a quick-search reset shows the rows from
     * before the sync.
     */
    @Override
    public void raiseSyncFinish(Context context, Intent intent) {

        super.raiseSyncFinish(context, intent);
        mRecordsList = db().select(where_Filter, whereArgs_Filter);
        if (_groupkey == null || _groupkey.equals("")) {

            listAdapter.setData(mRecordsList);

        } else {
            expandableListAdapter.setData(mRecordsList);
        }

    }

    /**
     * Only replaces the stored list. Called before onCreateView, it skips the database query.
     * Called later, it changes nothing on screen until an adapter is given data.
     */
    public void setRecordslist(List<OEDataRow> newlist) {

        mRecordsList = newlist;


    }

    /**
     * Builds the content view in this order: tint the action bar, add the floating buttons,
     * install back handling, load rows if needed, optionally inflate the refresh wrapper, then
     * build the grouped or flat list. Any exception is printed and null is returned as the view.
     */
    @SuppressLint({"ResourceAsColor", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View mContentView = null;
        try {


            // A missing or failing action bar is ignored, so the list is still built.
            scope.main().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(FetchColor()));
        } catch (Exception e) {

        }

        setHasFloatingActions(true);

        // In a main module, Back opens the home fragment and the event is reported as handled.
        if (isMainModule()) {
            scope.main().setOnBackPressed(new OnBackButtonPressedListener() {
                @Override
                public boolean onBackPressed() {
                    scope.main().startHomeFragment();
                    return true;
                }
            });
        }
        try {
            // Builds an equality filter from _Filters. Example: state="open" and user_id pointing
            // at row 7 give " state = ? AND user_id = ?" with args ["open", "7"]. Keys and args
            // are added in the same loop, so their order always matches.
            if (mRecordsList == null) {
                where_Filter = null;
                List<String> tmpWhereArgs = new ArrayList<String>();
                whereArgs_Filter = null;

                if (_Filters != null) {

                    for (Map.Entry<String, Object> valMap : _Filters.get_values().entrySet()) {

                        if (where_Filter == null) {
                            // Keys are concatenated into the SQL text as given. Only the values
                            // are bound as arguments.
                            where_Filter = " " + valMap.getKey() + " = ?";
                        } else {
                            where_Filter = where_Filter + " AND " + valMap.getKey() + " = ?";
                        }
                        // Values are bound through toString(), as rows store them. An OEM2ORecord
                        // binds the id of the row that browse() returns, or its own id when
                        // browse() returns null.
                        if (!valMap.getValue().getClass().equals(OEM2ORecord.class)) {
                            tmpWhereArgs.add(valMap.getValue().toString());
                        } else if (valMap.getValue().getClass().equals(OEM2ORecord.class)) {

                            OEDataRow record = ((OEM2ORecord) valMap.getValue()).browse();
                            if (record != null) {
                                tmpWhereArgs.add(record.getString("id"));
                            } else {
                                tmpWhereArgs.add(((OEM2ORecord) valMap.getValue()).getValue());
                            }

                        }

                    }
                    // whereArgs_Filter stays null when there are no filters, and db().select then
                    // receives a null clause and null args.
                    whereArgs_Filter = tmpWhereArgs.toArray(new String[tmpWhereArgs.size()]);
                }

                mRecordsList = db().select(where_Filter, whereArgs_Filter);
                // originallist refers to the same list object as mRecordsList, not to a copy.
                originallist = mRecordsList;
            }

            if (HasCircleRefresh) {


                // The wrapper layout is chosen to match the list type, and each layout must
                // contain a view with id list of that type.
                if (_groupkey != null && !_groupkey.equals("")) {
                    refreshlayout = (CircleRefreshLayout) inflater.inflate(
                            R.layout.circlerefreshcontainer_expandable, null);
                } else {
                    refreshlayout = (CircleRefreshLayout) inflater.inflate(
                            R.layout.circlerefreshcontainer_layout, null);
                }

                refreshlayout.setOnRefreshListener(
                        new CircleRefreshLayout.OnCircleRefreshListener() {
                            @Override
                            public void completeRefresh() {

                            }

                            @Override
                            public void refreshing() {

                                // A pull starts the background task. It ends the spinner itself,
                                // so completeRefresh has nothing to do.
                                new AsyncRefreshClose(getActivity()).execute();
                            }
                        });


            }

            // Grouped branch. The expandable list is taken from the refresh wrapper when there is
            // one, otherwise it is inflated and styled here.
            if (_groupkey != null && !_groupkey.equals("")) {
                final ExpandableListView expandableListView;
                if (refreshlayout != null) {
                    expandableListView = (ExpandableListView) refreshlayout.findViewById(R.id.list);
                    mContentView = expandableListView;

                } else {
                    expandableListView = (ExpandableListView) inflater.inflate(R.layout.expandablelistview, null);
                    mContentView = expandableListView;

                    // A height of 0 with weight 1 makes the list take the space left over in a
                    // vertical LinearLayout parent.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 0);
                    params.weight = 1.0f;
                    expandableListView.setLayoutParams(params);

                    expandableListView.setDivider(getResources().getDrawable(R.drawable.transperent_color));
                    expandableListView.setDividerHeight(20);
                }

                // The indicator is placed from 60dp to 10dp before the right screen edge. Example:
                // width 1080px at density 3 gives bounds 900 to 1050. API 18 and older use the
                // absolute setter, newer releases use the relative one.
                DisplayMetrics metrics = new DisplayMetrics();
                this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                //handle the case of older devices
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    expandableListView.setIndicatorBounds(width - GetPixelFromDips(60), width - GetPixelFromDips(10));
                } else {
                    expandableListView.setIndicatorBoundsRelative(width - GetPixelFromDips(60), width - GetPixelFromDips(10));
                }


                // The context menu is registered on the list itself, before mContentView may be
                // swapped for the refresh wrapper.
                registerForContextMenu(mContentView);
                expandableListAdapter = new ALExpandableListAdapter(this.getActivity(), this, _groupkey, db(), mRecordsList, FetchColor());

                expandableListView.setAdapter(expandableListAdapter);
                expandableListView.setGroupIndicator(null);
                // Group clicks are handled here: the group is toggled, its arrow is flipped, and
                // the previously clicked group's arrow is turned back down.
                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {

                        ImageView currentgroupindicator = (ImageView) v.findViewById(R.id.group_indicator_imgview);

                        if (parent.isGroupExpanded(position)) {
                            parent.collapseGroup(position);
                            currentgroupindicator.setImageResource(R.drawable.downarrow);
                        } else {
                            parent.expandGroup(position);
                            currentgroupindicator.setImageResource(R.drawable.uparrow);
                        }
                        if (lastClickedIndicator != null) {

                            if (currentgroupindicator != lastClickedIndicator) {
                                lastClickedIndicator.setImageResource(R.drawable.downarrow);
                            }

                        }
                        lastClickedIndicator = currentgroupindicator;
                        return true; //prevent default animation(if enabled)
                    }
                });


                // Accordion behaviour: opening a group collapses the one open before it, and then
                // the subclass hook receives the opened group.
                expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {

                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {
                            expandableListView.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                        OnGroupExpandListenerEvent((OEGroup) expandableListAdapter.getGroup(groupPosition));
                    }
                });

                // A long press on a child passes its row to OnChildItemLongClickedEvent. No items
                // are added to the menu here.
                expandableListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                        // A long press on a group header passes on no row.
                        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

                        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
                        int group = 0;
                        int child = 0;

                        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {


                            group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
                            child = ExpandableListView.getPackedPositionChild(info.packedPosition);

                        } else {
                            return;
                        }

                        OEDataRow item = (OEDataRow) expandableListAdapter.getChild(group, child);
                        OnChildItemLongClickedEvent(item);
                    }
                });
                // Returns false, so the click is not consumed after the hook runs.
                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        OEDataRow row = (OEDataRow) expandableListAdapter.getChild(groupPosition, childPosition);
                        OnChildItemClickedEvent(row);

                        return false;
                    }
                });
                // When pull-to-refresh is on, the wrapper and not the list becomes the returned
                // view.
                if (refreshlayout != null) {
                    mContentView = refreshlayout;
                }

            } else {
                // Flat branch. The list is taken from the wrapper when there is one, otherwise it
                // is created in code with padding in raw pixels and the same fill-remaining
                // layout.
                final ListView mListView;
                if (refreshlayout != null) {
                    mListView = (ListView) refreshlayout.findViewById(R.id.list);

                } else {
                    mContentView = mListView = new ListView(getActivity());

                    mListView.setPadding(8, 20, 8, 8);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 0);
                    params.weight = 1.0f;
                    mListView.setLayoutParams(params);

                    mListView.setDivider(getResources().getDrawable(R.drawable.transperent_color));
                    mListView.setDividerHeight(20);


                }
                listAdapter = new ALListAdapter(getActivity(), this, mRecordsList);

                // Clearing the adapter first detaches any earlier adapter before the new one is
                // attached.
                mListView.setAdapter(null);
                mListView.setAdapter(listAdapter);
                registerForContextMenu(mListView);


                // Returns false, so the long press is not consumed and the context menu registered
                // above can still open.
                mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                        OEDataRow item = listAdapter.getItem(position);
                        OnChildItemLongClickedEvent(item);

                        return false;
                    }
                });
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {


                        // Looks up the row by position in the adapter's current data, which may be
                        // a filtered subset.
                        OnChildItemClickedEvent(listAdapter.getItem(position));


                    }
                });
                if (refreshlayout != null) {
                    mContentView = refreshlayout;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mContentView = null;
        }
        return mContentView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {


        super.onCreateContextMenu(menu, v, menuInfo);


    }

    /**
     * Every context item is reported as handled and nothing else is done.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Hook for subclasses. It receives the long-pressed row from either list type.
     */
    public void OnChildItemLongClickedEvent(OEDataRow row) {
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel. Example: 60dp
     * at density 2.625 gives 157.5 + 0.5 = 158.
     */
    public int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Returns a horizontal layout with the given id and 20px padding on all sides. The margin
     * params built here are not attached to it.
     */
    public LinearLayout CreateBaseLinearLayout(Context context, int id) {

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        Params.setMargins(20, 20, 20, 20);

        layout.setId(id);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(20, 20, 20, 20);

        return layout;
    }

    /**
     * Adds a vertical, bottom-aligned child with wrap_content size to layout and returns that
     * child, so the caller can fill it.
     */
    public LinearLayout CreateLinearLayout(Context context, LinearLayout layout) {

        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        LinearLayout panelV = new LinearLayout(context);

        panelV.setOrientation(LinearLayout.VERTICAL);
        panelV.setGravity(Gravity.BOTTOM);
        layout.addView(panelV, Params);

        return panelV;
    }

    /**
     * Opens a dialog holding the subclass's filter controls. It can only be closed through its
     * buttons, because it is not cancelable.
     */
    public void showSearchView() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set title
        alertDialogBuilder.setTitle("Search Here");

        alertDialogBuilder.setView(AddFilterControls());

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Search filters the active adapter with the values from
                        // ReadFilterControls. In grouped mode the group column is first replaced
                        // with ReadGroupByControl.
                        if (_groupkey == null || _groupkey.equalsIgnoreCase("")) {
                            listAdapter.getOEFilter().performFiltering(ReadFilterControls());
                        } else {
                            expandableListAdapter.set_GroupColumn(ReadGroupByControl());
                            expandableListAdapter.getOEFilter().performFiltering(ReadFilterControls());
                        }


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel filters with null before closing, which clears whatever filter
                        // the adapter had.
                        if (_groupkey == null || _groupkey.equalsIgnoreCase("")) {
                            listAdapter.getOEFilter().performFiltering(null);
                        } else {
                            expandableListAdapter.getOEFilter().performFiltering(null);
                        }
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    /**
     * The Render helpers expect a view inflated from the listitem layout, because each one looks
     * up a fixed id there.
     */
    protected TextView RenderNameField(final View layout, String string) {
        TextView textName = (TextView) layout.findViewById(R.id.listitem_namefield);
        textName.setText(string);

        return textName;
    }

    protected void RenderImageField(View layout, int resource) {
        ImageView image = (ImageView) layout.findViewById(R.id.listitem_imageview);
        image.setImageResource(resource);
    }

    protected void RenderImageField(View layout, Bitmap resource) {
        ImageView image = (ImageView) layout.findViewById(R.id.listitem_imageview);
        image.setImageBitmap(resource);
    }

    protected TextView RenderDescriptionField(View layout, String string) {
        TextView textDescription = (TextView) layout.findViewById(R.id.listitem_descriptionfield);
        textDescription.setText(string);

        return textDescription;
    }

    protected TextView RenderDescriptionField(View layout, String string, int color) {
        TextView textDescription = (TextView) layout.findViewById(R.id.listitem_descriptionfield);
        textDescription.setText(string);
        textDescription.setTextColor(color);
        return textDescription;
    }

    protected TextView RenderDetailsField(View layout, String string) {
        TextView textdetails = (TextView) layout.findViewById(R.id.listitem_details);
        textdetails.setText(string);

        return textdetails;

    }


    /**
     * Replaces the contents of the tags row with the given views and makes the row visible.
     */
    protected void ShowTags(List<View> tags, View layout) {


        LinearLayout tagsLayout = (LinearLayout) layout.findViewById(R.id.listitem_tagslayout);
        tagsLayout.setVisibility(View.VISIBLE);
        tagsLayout.removeAllViews();
        for (View view : tags) {
            tagsLayout.addView(view);
        }

    }

    /**
     * Uses the same tags row as ShowTags and ShowRatingBar, so whichever is called last replaces
     * the others. It adds a horizontal bar and a bold label. Example: max 10 and value 4 show
     * "4/10".
     */
    protected void ShowProgressBar(int max, int value, int color, View layout) {

        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.listitem_tagslayout);
        ll.setVisibility(View.VISIBLE);
        ll.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;


        ProgressBar pb = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        pb.setMax(max);
        pb.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar));
        pb.setProgress(value);
        ll.addView(pb, params);

        TextView tv = new TextView(getActivity());
        tv.setText(value + "/" + max);
        tv.setPadding(15, 5, 2, 5);
        tv.setTextColor(color);
        tv.setTypeface(null, Typeface.BOLD);
        ll.addView(tv, params);


    }

    /**
     * Shows a small four-star bar with the given max and rating, followed by a "value/max" label,
     * in the shared tags row.
     */
    protected void ShowRatingBar(int max, int value, int color, View layout) {

        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.listitem_tagslayout);
        ll.setVisibility(View.VISIBLE);
        ll.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;


        RatingBar ratingBar = new RatingBar(getActivity(), null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setMax(max);
        ratingBar.setNumStars(4);
        ratingBar.setRating(value);

        ratingBar.setBackgroundColor(color);

        ll.addView(ratingBar, params);

        TextView tv = new TextView(getActivity());
        tv.setText(value + "/" + max);
        tv.setPadding(15, 2, 2, 2);
        tv.setTextColor(color);
        tv.setTypeface(null, Typeface.BOLD);
        ll.addView(tv, params);


    }

    /**
     * Shows one tag from RenderTagView in the bottom tags row, replacing whatever that row held.
     */
    protected void ShowBottomTag(String Value, int color, View layout) {

        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.listitem_bottomtagslayout);
        ll.setVisibility(View.VISIBLE);
        ll.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        ll.addView(RenderTagView(Value, color), params);


    }

    /**
     * The four context-image helpers each set the image of one fixed slot, numbered 1 to 4, in the
     * item layout.
     */
    protected void RenderContextItemOne(View layout, int resId) {
        ImageView contextitemone = (ImageView) layout.findViewById(R.id.listitem_contextimage1);
        contextitemone.setImageResource(resId);

    }

    protected void RenderContextItemFour(View layout, int resId) {
        ImageView contextitemfour = (ImageView) layout.findViewById(R.id.listitem_contextimage4);
        contextitemfour.setImageResource(resId);
    }

    protected void RenderContextItemThree(View layout, int resId) {
        ImageView contextitemthree = (ImageView) layout.findViewById(R.id.listitem_contextimage3);
        contextitemthree.setImageResource(resId);
    }

    protected void RenderContextItemTwo(View layout, int resId) {
        ImageView contextitemtwo = (ImageView) layout.findViewById(R.id.listitem_contextimage2);
        contextitemtwo.setImageResource(resId);
    }

    /**
     * Runs the refresh Callable off the UI thread and logs any failure. It then waits 1.5 seconds
     * before finishing the refresh spinner on the UI thread.
     */
    public class AsyncRefreshClose extends AsyncTask<Boolean, Boolean, Boolean> {

        Context mContext;


        public AsyncRefreshClose(Context context) {
            super();
            this.mContext = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            try {

                if (CircleRefreshAsyncFunction != null) {
                    CircleRefreshAsyncFunction.call();
                }
            } catch (Exception ex) {

                aLog.error(ex);
            }
            try {
                // The pause keeps the spinner visible for at least 1.5 seconds, even when the
                // Callable returns at once.
                Thread.sleep(1500);
            } catch (Exception ex) {

            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {

            super.onPostExecute(aBoolean);
            // Runs on the UI thread, so it is safe to end the refresh animation on the layout
            // here.
            refreshlayout.finishRefreshing();

        }

    }


}
