/*
 * Local mirror of the server's "device.application" model, holding release rows with version
 * numbers and the APK blob. Static helpers create a fresh instance per call. PerformSyncData pulls
 * this application's record from the server. CheckSoftwareUpdate compares a caller's version code
 * against the stored row to choose one of three update states. Both log errors and fall back to
 * false or NO_UPDATE_REQUIRED instead of throwing.
 */
package com.renroza.bsafe.device;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import openerp.OEDomain;

public class ApplicationDB extends OEDatabase {
	public ApplicationDB(Context context) {
		super(context);
		mContext=context;
	}
	/**
	 * Static, so each constructor call replaces the context seen by every instance.
	 */
	private static Context mContext = null;
	public static final int NO_UPDATE_REQUIRED = 0;
	public static final int UPDATE_REQUIRED = 1;
	public static final int MAJOR_UPDATE_REQUIRED = 2;
	@Override
	public boolean IsMaster(){
		return true;
	}
	/**
	 * Returns false when no server helper is available or the sync throws; true only after
	 * syncWithServer returns.
	 */
	public static boolean PerformSyncData(Context context){
		ApplicationDB app = new ApplicationDB(context);
		OEHelper oe = app.getOEInstance();
		if(oe!=null){
			try{
				OEDomain domain = new OEDomain();
				// Limits the sync to the record whose name equals this application's name.
				domain.add("name", "=", MainActivity.getApplicationName(context));
				oe.syncWithServer(domain);
				return true;
			}catch(Exception ex){
				aLog.error(ex);
			}
		}
		return false;
	}
	public static String downloadApkData(){
		return null;
	}
	public static int CheckSoftwareUpdate(Context context,int version_code,String name){
		int state = NO_UPDATE_REQUIRED;
		try{
			ApplicationDB appdb = new ApplicationDB(context);
			// Uses the first row with the given name; an empty result makes get(0) throw, which
			// the catch turns into NO_UPDATE_REQUIRED.
			OEDataRow item = appdb.selectRaw("name = '"+name+"'").get(0);
			// Example with stored version_code 12 and min_version_to_upgrade 10: caller 12 gets
			// NO_UPDATE_REQUIRED, 11 gets UPDATE_REQUIRED, 9 gets MAJOR_UPDATE_REQUIRED.
			if(item.getInt("version_code")>version_code){
				//Update Availabe
				state = UPDATE_REQUIRED;
				// Checked only once an update exists, so a major update always implies a newer
				// stored version.
				if(item.getInt("min_version_to_upgrade")>version_code){
					state = MAJOR_UPDATE_REQUIRED;
				}
			}
		}catch(Exception ex){
			aLog.error("Checkforupdate -> CheckSoftwareVersion()",ex);
		}
		return state;
	}
	@Override
	public String getModelName() {
		return "device.application";
	}
	
	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> cols = new ArrayList<OEColumn>();
		cols.add(new OEColumn("name", "Name", BaseFields.varchar(50)));
		cols.add(new OEColumn("version_code", "Version Code", BaseFields.integer()));
		cols.add(new OEColumn("version_name", "Android Version", BaseFields.varchar(120)));
		cols.add(new OEColumn("release_date", "Release Date", BaseFields.date()));
		cols.add(new OEColumn("store_fname", "Android Version", BaseFields.varchar(120)));
		cols.add(new OEColumn("file_size", "File Size", BaseFields.integer()));
		cols.add(new OEColumn("datas", "Apk Data", BaseFields.blob(),1));
		cols.add(new OEColumn("min_version_to_upgrade", "min version to upgrade", BaseFields.integer()));
		return cols;
	}
}
