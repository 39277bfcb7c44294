/*
 * Describes the "res.users" model as a master table with name, images, contact fields and
 * counters, and offers a static helper that formats an address from a data row.
 */
package com.renroza.bsafe.master;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;

import java.util.ArrayList;
import java.util.List;

public class ResUsersDB extends OEDatabase {

	public ResUsersDB(Context context) {
		super(context);
	}

	@Override
	public String getModelName() {
		return "res.users";
	}

	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> cols = new ArrayList<OEColumn>();
		cols.add(new OEColumn("name", "name", BaseFields.varchar(64)));
		cols.add(new OEColumn("image", "Image", BaseFields.blob()));
		cols.add(new OEColumn("image_small", "Image small", BaseFields.blob(), 64));
		cols.add(new OEColumn("mobile", "Mobile", BaseFields.phone()));
		cols.add(new OEColumn("email", "Email", BaseFields.email()));
		cols.add(new OEColumn("feedback_count", "Feedback Count", BaseFields.integer()));
		cols.add(new OEColumn("trip_count", "Trip Count", BaseFields.integer()));
		return cols;
	}
	
	/**
	 * Reports this model as master data to the OEDatabase base class.
	 */
	@Override
	public boolean IsMaster() {
		return true;
	}

	/**
	 * The partner address parts that are set (street, street2, city, zip), joined with ", ".
	 */
	public static String getAddressString(OEDataRow row) {
		// Skips any part whose value reads "false" in any case, and puts ", " only between parts
		// that are present. For example, street "Main", street2 "false", city "Town" and zip "100"
		// give "Main, Town, 100". If all four parts are "false", the result is the empty string.
		String address = "";
		for (String key : new String[]{"street", "street2", "city", "zip"}) {
			if (!row.getString(key).equalsIgnoreCase("false"))
				address += (address.equals("") ? "" : ", ") + row.getString(key);
		}
		return address;
	}
}
