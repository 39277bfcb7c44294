/*
 * Shows synced police stations as a list of expandable cards, backed by PoliceStationDB under the
 * master data authority. Each card shows a title, phone, mobile and a built address. Tapping the
 * card, the station icon or the plus sign expands it and reveals a directions button that opens a
 * geo: map intent; the icon or the minus sign collapses it again. Pull-to-refresh and a Sync
 * floating action both request a sync, and raiseSyncFinish stops the refresh spinner. A Map View
 * action opens StationMapView with the full rows and the currently filtered rows.
 */
package com.renroza.bsafe.policestation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseListFragment;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.master.MasterDataProvider;
import com.renroza.bsafe.util.PhoneCall;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class PoliceStationList extends BaseListFragment {

	public final static Logger aLog = Logger.getLogger(PoliceStationList.class.getSimpleName());
	public static final String TAG = PoliceStationList.class.getSimpleName();
	/**
	 * Passed to the drawer item in drawerMenus. Because it is static, every instance shares one
	 * value.
	 */
	public static int UpdatedRecords = 0;

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception here, for example when no action bar is available, is ignored so the view
		// is still created.
		try {
			scope.main().getSupportActionBar().show();
			scope.main().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(FetchColor()));
		} catch (Exception e) {
		}

		// Set before super.onCreateView runs, so the base view is built with this provider's
		// authority and no stale record list.
		mRecordsList = null;
		_Authority = MasterDataProvider.AUTHORITY;
		// Add circel refresh
		HasCircelRefresh(new Callable<String>() {
			@Override
			public String call() throws Exception {
				requestSync();
				return null;
			}
		});
		// Floating actions are registered before the base view is created.
		SetAditionalFloatingAction();
		View view = super.onCreateView(inflater, container, savedInstanceState);

		view.setBackgroundColor(Color.WHITE);

		return view;
	}

	// Add fetch color method
	@Override
	public int FetchColor() {
		// This color also fills the action bar background in onCreateView.
		return Color.parseColor("#344870");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public Object databaseHelper(Context context) {
		return new PoliceStationDB(context);
	}

	@Override
	public List<DrawerItem> drawerMenus(Context context) {
		List<DrawerItem> menu = new ArrayList<DrawerItem>();
		// The drawer entry carries a new PoliceStationList instance rather than this one.
		PoliceStationList stationlist = new PoliceStationList();
		menu.add(new DrawerItem(TAG, "Police Stations", UpdatedRecords, null, R.drawable.policestations, stationlist));

		return menu;
	}

	@Override
	public void onDestroyView() {
		// After the base cleanup, disables quick search and hides the action bar that onCreateView
		// showed; exceptions are ignored.
		super.onDestroyView();
		
		try {
			scope.main().AllowQuickSearch(false, null);
			scope.main().getSupportActionBar().hide();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void OnChildItemClickedEvent(final OEDataRow row) {
	}

	@Override
	public LinearLayout CreateListItemView(Context context, final OEDataRow row, View layout) 
	{
		try
		{
			// A recycled view is reused when one is passed in. Below, the icons, expanded panel,
			// call and directions listeners are reset, so a reused row never keeps another station's
			// expanded state.
			if (layout == null) 
			{
				layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.police_listitem, null);
			}
			final LinearLayout cardlayout = (LinearLayout) layout.findViewById(R.id.station_parent_container);
			cardlayout.setBackgroundColor(Color.WHITE);
			final TextView namefield = (TextView)layout.findViewById(R.id.station_name);
			// The string "false" is treated as an absent value. With both code and area present
			// the title is "code - area", e.g. "12 - North"; otherwise the name, or UNKNOWN without one.
			if(row.getString("code").equalsIgnoreCase("false") || row.getString("area").equalsIgnoreCase("false"))
			{
				// An empty name also counts as absent here, while for code and area only "false"
				// does.
				if(row.getString("name").equalsIgnoreCase("false") || row.getString("name").equalsIgnoreCase(""))
				{
					namefield.setText("UNKNOWN");
				}
				else
				{
					namefield.setText(row.getString("name"));
				}
			}
			else
			{
				namefield.setText(row.getString("code") +" - "+ row.getString("area"));
			}
			TextView phonefield = (TextView)layout.findViewById(R.id.station_phone);
			// When there is no phone, the listener is cleared so a recycled view does not dial the
			// previous row's number.
			if(row.getString("phone").equalsIgnoreCase("false"))
			{
				phonefield.setText("UNKNOWN");
				phonefield.setOnClickListener(null);
			}
			else
			{
				phonefield.setText(row.getString("phone"));
				phonefield.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The number is read from the row at click time and handed to PhoneCall.
						PhoneCall.performPhoneCall(getActivity(), row.getString("phone"));
					}
				});
			}
			TextView mobilefield = (TextView)layout.findViewById(R.id.station_mobile);
			// Mobile follows the same rule as phone: "false" shows UNKNOWN and leaves no tap
			// action.
			if(row.getString("mobile").equalsIgnoreCase("false"))
			{
				mobilefield.setText("UNKNOWN");
				mobilefield.setOnClickListener(null);
			}
			else
			{
				mobilefield.setText(row.getString("mobile"));
				mobilefield.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PhoneCall.performPhoneCall(getActivity(), row.getString("mobile"));
					}
				});
			}
			
			
			final ImageView expansionimage = (ImageView)layout.findViewById(R.id.station_expanstionicon);
			expansionimage.setImageResource(R.drawable.icon_expansion_plus);
			expansionimage.setOnClickListener(null);
			TextView addressfield = (TextView)layout.findViewById(R.id.station_address);
			// Parts whose value is "false" are skipped. Street, street2 and city each add ", "
			// after them, while zip adds nothing. For example, "Main", "false", "Town" and "100"
			// give "Main, Town, 100". If every part is "false", the text shown is UNKNOWN.
			String address ="";
			if(!row.getString("street").equalsIgnoreCase("false"))
			{
				address += row.getString("street")+", ";
			}
			if(!row.getString("street2").equalsIgnoreCase("false"))
			{
				address += row.getString("street2")+", ";
			}
			if(!row.getString("city").equalsIgnoreCase("false"))
			{
				address += row.getString("city")+", ";
			}
			if(!row.getString("zip").equalsIgnoreCase("false"))
			{
				address+=row.getString("zip");
			}
			
			if(address.equalsIgnoreCase(""))
			{
				address = "UNKNOWN";
			}
			addressfield.setText(address);
			
			final LinearLayout expansionview = (LinearLayout)layout.findViewById(R.id.expanded_policestation_layout);
			expansionview.setVisibility(View.GONE);
			final Button getdirection = (Button)layout.findViewById(R.id.station_getdirection);
			getdirection.setOnClickListener(null);
			final ImageView stationimage = (ImageView)layout.findViewById(R.id.station_imageview);
			stationimage.setImageResource(R.drawable.icon_policestation_unselected);
			
			// The card, the station icon and the plus sign all expand the row. After expanding,
			// the icon and the sign are rewired to collapse it, while the card keeps expanding.
			stationimage.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					ExpandClicked(cardlayout, stationimage, expansionimage ,getdirection , expansionview,namefield, row);
				}
			});
			expansionimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ExpandClicked(cardlayout, stationimage, expansionimage ,getdirection , expansionview, namefield, row);
				}
			});
			
			final CardView stationcard = (CardView) layout.findViewById(R.id.station_cardview);
			stationcard.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					ExpandClicked(cardlayout, stationimage, expansionimage ,getdirection , expansionview, namefield, row);
				}
			});
			
		}
		catch (Exception ex) 
		{
			aLog.error(ex);
		}

		// If any step above threw, the exception is only logged and the view is returned as it
		// stands.
		return (LinearLayout) layout;
	}
	
	/**
	 * Switches one card to its expanded look: tinted background, selected icon, minus sign and
	 * visible details. The icon and sign listeners are swapped to MinimizeClicked, and the
	 * directions button is wired only here, so it acts only while the card is expanded.
	 */
	private void ExpandClicked(final LinearLayout cardlayout, final ImageView stationimage, final ImageView expansionimage ,final Button getdirection , final LinearLayout expansionview, final TextView namefield, final OEDataRow row)
	{
		cardlayout.setBackgroundColor(Color.parseColor("#EFF0F5"));
		stationimage.setImageResource(R.drawable.icon_policestation_selected);
		expansionimage.setImageResource(R.drawable.icon_expansion_minus);
		expansionimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MinimizeClicked(cardlayout, stationimage, expansionimage ,getdirection , expansionview, namefield, row);
			}
		});
		stationimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MinimizeClicked(cardlayout, stationimage, expansionimage ,getdirection , expansionview, namefield, row);
			}
		});
		
		getdirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current title text becomes the map label: "code - area", the name, or
				// UNKNOWN.
				startGoogleMaps(row,namefield.getText());  
			}
		});
		
		expansionview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reverses ExpandClicked. The icon and sign listeners go back to expanding, the plain look is
	 * restored, the details are hidden and the directions listener is removed.
	 */
	private void MinimizeClicked(final LinearLayout cardlayout, final ImageView stationimage, final ImageView expansionimage ,final Button getdirection ,final LinearLayout expansionview, final TextView namefield, final OEDataRow row)
	{
		expansionimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExpandClicked(cardlayout, stationimage, expansionimage ,getdirection , expansionview, namefield, row);
			}
		});
		stationimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExpandClicked(cardlayout, stationimage, expansionimage ,getdirection , expansionview, namefield, row);
			}
		});
		expansionimage.setImageResource(R.drawable.icon_expansion_plus);
		cardlayout.setBackgroundColor(Color.WHITE);
		stationimage.setImageResource(R.drawable.icon_policestation_unselected);
		expansionview.setVisibility(View.GONE);
		getdirection.setOnClickListener(null);
	}
	
	/**
	 * Builds a geo: URI that both centers on and queries the station's coordinates, labelled with
	 * the card title. For example, 18.5, 73.8 and "12 - North" give
	 * "geo:18.500000,73.800000?q=18.500000,73.800000 (12 - North)". Locale.ENGLISH keeps a dot as
	 * the decimal separator whatever the device language is.
	 */
	public void startGoogleMaps(OEDataRow row,CharSequence name)
	{
		float latitude = row.getFloat("latitude");
		float longitude = row.getFloat("longitude");
		String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f (%s)",latitude,longitude,latitude,longitude,name);

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(uri));
		startActivity(intent);        
	}
	

	@Override
	public void raiseSyncFinish(Context context, Intent intent) {
		// Stops the pull-to-refresh spinner once the sync-finish event arrives; refreshlayout is
		// checked because it may be null.
		super.raiseSyncFinish(context, intent);
		if (refreshlayout != null) {
			refreshlayout.finishRefreshing();
		}
		
	}

	@Override
	public String setFragmentTitle() {
		return "Police Stations";
	}

	@Override
	public Boolean isMainModule() {
		return true;
	}
	
	//Floating Action
	public void SetAditionalFloatingAction()
	{
		AddFloatingAction("Map View", R.drawable.ic_menu_mylocation, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowLocation();
			}
		});
		
		AddFloatingAction("Sync", R.drawable.ic_action_sync, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestSync();
				
			}
		});
	}
	
	public void ShowLocation()
	{
		Bundle bundle = new Bundle();
		List<OEDataRow> filteredlist = null;
		// With a non-empty default group key, the rows are shown through the expandable adapter,
		// so the filtered rows are taken from it; otherwise they come from the plain list adapter.
		if(db().DefaultGroupKey() != null && !db().DefaultGroupKey().equals(""))
		{
			filteredlist = expandableListAdapter.filteredDataList;
		}
		else
		{
			filteredlist = listAdapter.filteredDataList;
		}
		
		// The map view gets both the full record list and the filtered rows, so it starts from
		// what the list currently shows.
		new AppScope(getActivity()).main().startDetailFragment(new StationMapView(getActivity(), mRecordsList,filteredlist), bundle);
	}
}
