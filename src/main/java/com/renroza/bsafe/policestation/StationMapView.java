/*
 * Map screen for police stations. It takes the full and filtered row lists, turns filtering on,
 * reads from PoliceStationDB, and on leaving disables quick search and hides the action bar.
 */
package com.renroza.bsafe.policestation;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renroza.bsafe.base.BaseListMapView;
import com.renroza.bsafe.base.orm.OEDataRow;

import java.util.List;

@SuppressLint("ValidFragment")
public class StationMapView extends BaseListMapView {

	public StationMapView(Context context, List<OEDataRow> originalList,List<OEDataRow> fillteredList) 
	{
		super(context,originalList);
		setFilteredDataList(fillteredList);
		// Filtering is enabled so the map starts from the filtered rows set just above.
		allowFilter(true);

	}

	@Override
	public Object databaseHelper(Context context) {
		return new PoliceStationDB(context);
	}

	@Override
	public String setFragmentTitle() {
		return "Stations";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		try {
			scope.main().AllowQuickSearch(false, null);
			scope.main().getSupportActionBar().hide();
		} catch (Exception e) {
		}
	}

}
