/*
 * Keeps one row per synced table, holding its name, master flag, sync time and auto-sync and
 * auto-cleanup flags. getMostRecentUpdatedTime reads the newest sync time over all rows.
 * FetchTableDetails uses each row's name as a table to count the current user's records in. Both
 * read through the inherited sqlHelper.
 */
package com.renroza.bsafe.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.support.OEUser;

import java.util.ArrayList;
import java.util.List;

public class SyncDB extends OEDatabase {
	/**
	 * Kept so FetchTableDetails can look up the current user's android name.
	 */
	Context mContext = null;
	public SyncDB(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public String getModelName() {
		return "sync.db";
	}

	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> columns = new ArrayList<OEColumn>();
		columns.add(new OEColumn("name", "Name", 
			BaseFields.varchar(50)));
		columns.add(new OEColumn("ismaster", "Master", 
			BaseFields.bool(true)));
		columns.add(new OEColumn("synctime", "Sync Time", 
			BaseFields.date()));
		columns.add(new OEColumn("auto_sync", "Auto Sync", 
				BaseFields.bool(false)));
		columns.add(new OEColumn("auto_cleanup", "Auto Cleanup", 
				BaseFields.bool(true)));
		return columns;
	}

	@Override
	public String DefaultGroupKey() {
		return null;
	}

	@Override
	public boolean IsMaster() {
		return true;
	}
	
	public String getMostRecentUpdatedTime() {
		// Returned when no row has a synctime.
		String latest_time="1990-01-01 00:00:00";
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// An aggregate with no matching rows still yields one row, but with a null value, which is
		// why the null check below is needed.
		Cursor cr = db.rawQuery("SELECT max(strftime('%Y-%m-%d %H:%M:%S',synctime)) FROM sync_db", null);
		if (cr.moveToFirst() && cr.getString(0) != null) {
			latest_time = cr.getString(0);
		}
        if (cr != null)
            cr.close();
		return latest_time;
	}

	public List<Object> FetchTableDetails() {
		List<Object> data = new ArrayList<Object>();
		OEDataRow heading = new OEDataRow();
		heading.put("name", "Table");
		heading.put("ismaster", "Type");
		heading.put("count", "Nos");
		heading.put("negative", "Local");
		heading.put("sync", "Sync");
		// The labels row goes first, so callers get headings followed by one entry per table.
		data.add(heading);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
		// Each stored name is used directly as a table name in the queries below.
		List<OEDataRow> rows = this.select();
		int count = 0;
		for (OEDataRow row : rows) {
			OEDataRow row_data = new OEDataRow();
			row_data.put("name", row.getString("name"));
			row_data.put("ismaster", row.get("ismaster"));
			count = 0;
			// Counts every row in that table whose oea_name matches the current user.
			Cursor cr = db.query(row.getString("name"), new String[] { "count(*) as total" }, 
					" oea_name = ?",
					new String[] { OEUser.current(mContext).getAndroidName() }, null,
					null, null);
			if (cr.moveToFirst()) {
				count = cr.getInt(0);
			}
			row_data.put("count", count);
			cr.close();

			count = 0;
			// Rows with id zero or below are the ones reported under the "Local" heading.
			cr = db.query(row.getString("name"), new String[] { "count(*) as total" }, 
					" oea_name = ? and id <= 0",
					new String[] { OEUser.current(mContext).getAndroidName() }, null,
					null, null);
			if (cr.moveToFirst()) {
				count = cr.getInt(0);
			}
			row_data.put("negative", count);
			cr.close();
			// count(*) always returns one row, so count is overwritten here even though it is not
			// reset first.
			cr = db.query(row.getString("name"), new String[] { "count(*) as total" }, 
					" oea_name = ? and sync_status = 1",
					new String[] { OEUser.current(mContext).getAndroidName() }, null,
					null, null);
			if (cr.moveToFirst()) {
				count = cr.getInt(0);
			}
			row_data.put("sync", count);
            if (cr != null)
                cr.close();
			data.add(row_data);
		}
		return data;
	}
}
