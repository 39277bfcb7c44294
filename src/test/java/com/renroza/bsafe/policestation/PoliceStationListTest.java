/*
 * Tests the police station list opened from the drawer. Both tests sign in on their own AppDriver,
 * open the list and sync master data into it, then stop the driver at the end. The first covers
 * the offline message, calls, directions, rows drawn into reused views and the map markers. The
 * second filters the adapter, replaces a row while filtered, clears the filter and uses quick
 * search.
 */
package com.renroza.bsafe.policestation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.master.MasterDataProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16: the police stations list, its Sync and pull to refresh (M9), calls, directions and map. */
@RunWith(RobolectricTestRunner.class)
public class PoliceStationListTest {
    @Test
    public void stationsSyncCallDirectionsAndMap() throws Exception {
        AppDriver app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        app.drawer("Police Stations");
        ListView list = (ListView) app.view("list");
        // The list is empty before any sync.
        assertEquals(0, list.getCount());
        ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, Sync shows the offline message and requests no master sync; the
        // saved network info is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.fab("Sync");
        app.waitForText("Internet Unavailable. Cannot Connect to Server.");
        assertFalse(app.runRequestedSyncs().contains(MasterDataProvider.AUTHORITY));
        shadowOf(cm).setActiveNetworkInfo(network);
        app.fab("Sync");
        // With the network back, the same button requests the master sync, and running it fills
        // the list.
        assertTrue(app.runRequestedSyncs().contains(MasterDataProvider.AUTHORITY));
        app.waitForText("CBP - Central");
        assertTrue(app.shows("9400000101"));
        app.click("080-22000101");
        Intent call = shadowOf(app.activity).getNextStartedActivity();
        // Tapping a phone number starts ACTION_CALL with a tel: URI of that number.
        assertEquals(Intent.ACTION_CALL + " tel:080-22000101", call.getAction() + " " + call.getData());
        app.click("station_expanstionicon");
        app.waitForText("Kasturba Road, Near Cubbon Park, Bangalore, 560001");
        app.click("Get directions");
        Intent geo = shadowOf(app.activity).getNextStartedActivity();
        // Directions open a geo: URI with the coordinates to six decimals, repeated as the query
        // followed by the station's label.
        assertEquals(Intent.ACTION_VIEW + " geo:12.976600,77.599297?q=12.976600,77.599297 (CBP - Central)", geo.getAction() + " " + geo.getData());
        app.erp.put("res.partner", new JSONObject().put("name", "Hebbal").put("is_police_station", true).put("code", "HBL")
                .put("area", "North").put("phone", "080-22000105").put("mobile", false).put("latitude", 13.0358).put("longitude", 77.597));
        app.pull();
        assertTrue(app.runRequestedSyncs().contains(MasterDataProvider.AUTHORITY));
        list.setSelection(4);
        app.waitForText("HBL - North");
        assertTrue(app.shows("UNKNOWN"));
        // Hebbal's row drawn in a row view recycled from a station with a mobile: its UNKNOWN dials nothing
        int hebbal = 0;
        while (!((OEDataRow) list.getAdapter().getItem(hebbal)).getString("name").equals("Hebbal")) hebbal++;
        // getView(0) builds a row for a station that has a mobile, and passing it as the reused
        // view redraws it for Hebbal.
        View recycled = list.getAdapter().getView(hebbal, list.getAdapter().getView(0, null, list), list);
        shadowOf(app.activity).clearNextStartedActivities();
        recycled.findViewById(R.id.station_mobile).performClick();
        // Tapping UNKNOWN in the reused row started no activity.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        // checkActivities(true) makes starting an activity fail when nothing can handle the
        // intent, so the call shows the error text.
        shadowOf(app.activity.getApplication()).checkActivities(true); // a device with no phone app
        app.click("080-22000105");
        app.waitForText("Unable to place the call");
        shadowOf(app.activity.getApplication()).checkActivities(false);
        app.fab("Map View");
        final int[] markers = {0};
        ((SupportMapFragment) app.fragment().getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> markers[0] = map.getMarkers().size());
        AppDriver.idle(300);
        // Once the map is ready it holds 5 markers; the 300 ms idle lets the getMapAsync callback
        // run first.
        assertEquals(5, markers[0]);
        app.stop();
    }

    @Test
    public void filterClearedReplaceWhileFilteredAndQuickSearch() throws Exception {
        AppDriver app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        app.drawer("Police Stations");
        app.fab("Sync");
        assertTrue(app.runRequestedSyncs().contains(MasterDataProvider.AUTHORITY));
        app.waitForText("CBP - Central");
        PoliceStationList stations = (PoliceStationList) app.fragment();
        ListView list = (ListView) app.view("list");
        Hashtable<String, Object> south = new Hashtable<String, Object>();
        south.put("area", "South");
        stations.listAdapter.getOEFilter().performFiltering(south);
        AppDriver.idle(300);
        assertEquals(2, list.getCount()); // KRM - South East, JAY - South
        // the second row shown is Jayanagar: it is the one replaced, and keeps its id
        OEDataRow jayanagar = new PoliceStationDB(app.activity).select(stations.listAdapter.getItem(1).getInt("id"));
        jayanagar.put("code", "JYN");
        // Position 1 of the filtered list is replaced with the edited row taken from the database.
        stations.listAdapter.replaceObjectAtPosition(1, jayanagar);
        // The replaced row keeps id 3 at filtered position 1.
        assertEquals(3, list.getItemIdAtPosition(1));
        stations.listAdapter.getOEFilter().performFiltering(new Hashtable<String, Object>());
        AppDriver.idle(300);
        // An empty filter shows all 4 stations again; KRM is at position 1 and the edited row, now
        // coded JYN, at position 3.
        assertEquals(4, list.getCount());
        assertEquals("KRM", stations.listAdapter.getItem(1).getString("code"));
        assertEquals("JYN", stations.listAdapter.getItem(3).getString("code"));

        stations.AllowQuickSearch(true, "Search stations", "name");
        app.activity.searchView.setQuery("koramangala", true);
        AppDriver.idle(300);
        // Quick search on the name column leaves a single row for the submitted query.
        assertEquals(1, list.getCount());
        app.stop();
    }
}
