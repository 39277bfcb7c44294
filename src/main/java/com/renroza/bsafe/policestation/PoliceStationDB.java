/*
 * Stores police stations locally as a filtered view of the "res.partner" model, in a table of its
 * own named "res_police". PerformSyncData pulls from the server only partners flagged
 * is_police_station. The latitude and longitude columns are named as the location keys for the
 * base class.
 */
package com.renroza.bsafe.policestation;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEHelper;

import java.util.ArrayList;
import java.util.List;

import openerp.OEDomain;

public class PoliceStationDB extends OEDatabase {
	
	Context mContext = null;
	public PoliceStationDB(Context context) 
	{
		super(context);
		mContext = context;
	}
	
	public static void PerformSyncData(Context context)
	{
		PoliceStationDB policeStationDB = new PoliceStationDB(context);
		OEHelper oe = policeStationDB.getOEInstance();
		// Skips the sync entirely when no server helper is returned.
		if(oe != null)
		{
			try
			{
				// The domain limits the sync to partners with is_police_station equal to true, so
				// other res.partner records are not requested.
				OEDomain domain = new OEDomain();
				domain.add("is_police_station", "=", true);
				oe.syncWithServer(domain);
			}
			catch(Exception e)
			{
				// Errors are logged and swallowed, so a caller such as MasterDataService never
				// sees a police-station sync failure.
				aLog.error(e);}
		}
	}
	
	@Override
	public String getModelName() 
	{
		return "res.partner";
	}
	
	/**
	 * A table name of its own keeps these partner rows apart from other storage for res.partner.
	 */
	@Override
	public String getTableName() 
	{
		return "res_police";
	}
	
	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> columns = new ArrayList<OEColumn>();
		columns.add(new OEColumn("is_company", "Is Company", BaseFields.bool()));
		columns.add(new OEColumn("is_police_station", "Is Police Station", BaseFields.bool()));
		columns.add(new OEColumn("name", "Name", BaseFields.varchar(50)));
		columns.add(new OEColumn("code", "Code", BaseFields.varchar(50)));
		columns.add(new OEColumn("area", "Area", BaseFields.varchar(50)));
		columns.add(new OEColumn("ref", "Contact", BaseFields.varchar(50)));
		columns.add(new OEColumn("street", "Street", BaseFields.varchar(50)));
		columns.add(new OEColumn("street2", "Street 2", BaseFields.text()));
		columns.add(new OEColumn("city", "City", BaseFields.text()));
		columns.add(new OEColumn("zip", "Zip", BaseFields.text()));
		columns.add(new OEColumn("phone", "Phone", BaseFields.text()));
		columns.add(new OEColumn("mobile", "Mobile", BaseFields.text()));
		columns.add(new OEColumn("latitude", "Latitude", BaseFields.location()));
		columns.add(new OEColumn("longitude", "Longitude", BaseFields.location()));
		return columns;
	}
	
	/**
	 * These two keys point the base class at the location columns declared in getModelColumns.
	 */
	@Override
	public String getLatitudeKey()
	{
		return "latitude";
	}
	
	@Override
	public String getLongitudeKey()
	{
		return "longitude";
	}
}
