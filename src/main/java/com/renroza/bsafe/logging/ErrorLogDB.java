/*
 * Defines the device_errorlog table and the ORM model "device.errorlog" that holds log events
 * written by LogSqliteAppender and uploaded by ErrorLogService. The SQL adds id, oea_name,
 * sync_status and create_time beside the model columns.
 */
package com.renroza.bsafe.logging;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.device.DeviceDB;

import java.util.ArrayList;
import java.util.List;

public class ErrorLogDB extends OEDatabase {

	Context mContext = null;

	public ErrorLogDB(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * IF NOT EXISTS makes running this against an existing table a no-op, so the statement can be
	 * run again without error.
	 */
	public static String CreateErrorLogTable() {
		StringBuffer  sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(" device_errorlog");
        sql.append(" (");
        sql.append(" device_id INTEGER NOT NULL, ");
        sql.append(" level VARCHAR(10), ");
        sql.append(" class VARCHAR(50), ");
        sql.append(" description TEXT, ");
        sql.append(" created_date VARCHAR(25), ");
		//ID
        sql.append(" id INTEGER NOT NULL, ");
		sql.append(" oea_name VARCHAR(50), ");
		sql.append(" sync_status INTEGER, ");
		sql.append(" create_time VARCHAR(25) ");
        sql.append(");");

        return sql.toString();
	}

	@Override
	public String getModelName() {
		return "device.errorlog";
	}

	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> cols = new ArrayList<OEColumn>();
		// device_id is a many-to-one link to DeviceDB, which is built with mContext, so the
		// constructor must set it first.
		cols.add(new OEColumn("device_id", "Device", BaseFields
				.manyToOne(new DeviceDB(mContext))));
		cols.add(new OEColumn("class", "name", BaseFields.varchar(10)));
		cols.add(new OEColumn("level", "name", BaseFields.varchar(10)));
		cols.add(new OEColumn("description", "description", BaseFields.text()));
		cols.add(new OEColumn("created_date", "Date", BaseFields.date()));
		return cols;
	}

	@Override
	public boolean IsMaster() {
		return true;
	}

}
