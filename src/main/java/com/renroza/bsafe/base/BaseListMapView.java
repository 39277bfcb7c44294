/*
 * Map fragment that draws one marker per data row and can narrow the rows with a search dialog. It
 * keeps the full list and a filtered list; markers always come from the filtered list. The
 * dialog's fields are read into column-to-condition pairs. performFiltering joins these into an
 * SQL where clause, runs db().selectRaw, stores the result and redraws. The search menu appears
 * only if allowFilter(true) ran before the options menu was created.
 */
package com.renroza.bsafe.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEManyToOne;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class BaseListMapView extends BaseGoogleMapView
{
    public static final String TAG = BaseListMapView.class.getSimpleName();
    public static final Logger aLog = Logger.getLogger(BaseListMapView.class);

    private List<OEDataRow> originalDataList;
    private Context mContext;
    /**
     * Guards some of the swaps of filteredDataList in performFiltering.
     */
    private final Object lock = new Object();
    public boolean _AllowFilter = false ;

    private List<OEDataRow> filteredDataList;

    public BaseListMapView(Context context, List<OEDataRow> listData)
    {
        // Constructor

        this.mContext = context;

        // Both lists start as the same reference, so the first draw shows every row.
        this.originalDataList = listData;

        this.filteredDataList = listData ;

        // Without this, onCreateOptionsMenu would not be called and no search entry could appear.
        setHasOptionsMenu( true );

    }

    public List<OEDataRow> getFilteredDataList() {
        return filteredDataList;
    }

    public void setFilteredDataList(List<OEDataRow> filteredDataList) {
        this.filteredDataList = filteredDataList;
    }

    public void allowFilter ( Boolean allow ) {
        this._AllowFilter = allow ;
    }

    public int getCount()
    {
        return filteredDataList.size();
    }

    public OEDataRow getItem(int position)
    {
        return filteredDataList.get(position);
    }

    public long getItemId(int position)
    {
        // The position itself serves as the id.
        return position;
    }

    public void setData(List<OEDataRow> objects)
    {
        originalDataList = objects;
        filteredDataList = objects;

        // Redraws immediately, which needs the map from onMapReady, since CreateMarker draws on
        // map.
        markerChangedRedraw();

    }

    // Google API Related Hooks
    protected void markerChangedRedraw() {

        //Remove Markers
        if (markersList != null)
            for ( Marker marker : markersList ) {
                // Removes each previously drawn marker from the map before the list is replaced.
                marker.remove();
            }

        //Add all markers
        markersList = new ArrayList<Marker>() ;

        // Cleared so the zoom fits only the rows now shown.
        camerabounds = new ArrayList<LatLng>() ;

        for ( OEDataRow dataRow : filteredDataList ) {

            Marker marker = CreateMarker( dataRow ) ;

            markersList.add( marker ) ;

        }

        // Fits the camera to the new set of points.
        AutoZoomCameraBounds();

    }

    @Override
    public void onMapViewLoaded( GoogleMap map ) {

        // First draw after the map is ready; filteredDataList still equals the constructor's list
        // unless setData or a filter changed it.
        for ( OEDataRow dataRow : filteredDataList ) {

            Marker marker = CreateMarker( dataRow ) ;

            markersList.add( marker ) ;

        }

        AutoZoomCameraBounds();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is only added when filtering was allowed.
        if ( _AllowFilter )
            // Inflate the menu items for use in the action bar
            inflater.inflate(R.menu.menu_base_fragment_search, menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_base_fragment_search:
                showSearchView();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void showSearchView ( )
    {
        //Display pop-up to user for search
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Search Here");

        // The parent builds the input controls. ReadFilterControls later looks them up by column
        // name through getControls().
        alertDialogBuilder.setView(AddFilterControls());

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Search",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {

                                // Builds the conditions from the current control values and
                                // applies them.
                                performFiltering( ReadFilterControls() );

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,int id)
                            {
                                // On click of cancel results will be reset to original result
                                performFiltering( null );

                                dialog.cancel();

                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    protected Dictionary<String, Object> ReadFilterControls( ) {

        List<OEColumn> filterColumns = db().getFilterColumns() ;
        Dictionary<String , Object> values = new Hashtable<String, Object>();

        if (filterColumns.size() > 0) {

            for ( OEColumn field : db().getFilterColumns() ) {

                String operator = "" , value = "" ;

                // Many-to-one columns are read from a Spinner. An id of -1 means nothing chosen,
                // and the column is then left out.
                if ( field.getType().getClass().equals(OEManyToOne.class) ) {

                    Spinner spinner = ( Spinner ) getControls().get( field.getName() ) ;
                    SpinnerObject spinnerObject = ( SpinnerObject) spinner.getSelectedItem() ;

                    if ( spinnerObject != null  && ( (Integer) spinnerObject.getId() ) != -1 ) {
                        operator = "=";
                        // For a selected id of 7 the stored condition is "=7 ".
                        value = spinnerObject.getId().toString() + ' ';

                        values.put(field.getName(), operator + value);
                    }

                } else {

                    EditText editText = (EditText) getControls().get(field.getName());

                    // Typing ab gives " like '%ab%' ". Typing O'B gives " like '%O''B%' ". Empty
                    // text adds no condition.
                    operator = " like '%";
                    // Quotes are doubled so the text stays inside the SQL literal
                    value = editText.getText().toString().replace("'", "''") + "%' ";

                    if (!editText.getText().toString().equalsIgnoreCase("")) {

                        values.put(field.getName(), operator + value);
                    }
                }
            }
        }

        return  values ;
    }

    /**
     *
     * @param filters : Expects columnname = value
     *                dictionary like interface
     */
    public void performFiltering( Dictionary<String , Object> filters) {

        try {

            // The cast works because ReadFilterControls returns a Hashtable, which is both a
            // Dictionary and a Map. Any other Dictionary throws here, and the catch below restores
            // the full list.
            Map<String , Object> dict = (Map<String , Object>) filters ;

            // Avoid processing of dictionary if there's no data in it.
            if ( dict != null && dict.size() != 0 ) {
                String where = "" ;

                List<String> columns = new ArrayList<String >() ;
                // Hashtable key order is not fixed, so the AND clauses may come in any order. For
                // example, {name:" like '%ab%' ", state_id:"=3 "} could give "name like '%ab%'
                // AND state_id=3 ".
                String[] items = dict.keySet().toArray(new String[dict.keySet().size()]);

                for (int i = 0; i < items.length; i++) {
                    if ( !dict.get(items[i]).toString().equalsIgnoreCase("")) {
                        if(where.equalsIgnoreCase("")) {
                            where = items[i] + dict.get(items[i]).toString() ;
                        }else {
                            where += " AND " + items[i] + dict.get(items[i]).toString() ;
                        }
                    }
                }

                // If every condition was empty, the full list is shown again.
                if ( !where.equalsIgnoreCase("") ) {
                    // Runs the query before taking the lock, so only the swap is inside it.
                    List<OEDataRow> newValues = db().selectRaw(where) ;
                    synchronized (lock) {
                        filteredDataList = newValues;
                    }
                } else {
                    filteredDataList = originalDataList;
                }

            } else {
                synchronized( lock ) {
                    filteredDataList = originalDataList;
                }
            }

        } catch ( Exception exp) {
            // Any failure during filtering falls back to the full list.
            filteredDataList  = originalDataList  ;
            Toast.makeText(getActivity(), "Filter failed", Toast.LENGTH_SHORT).show();
        }

        // Markers are redrawn in every case, including after reset or failure.
        markerChangedRedraw();

    }

}
