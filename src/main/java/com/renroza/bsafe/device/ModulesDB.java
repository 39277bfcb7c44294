/*
 * Local table mirroring the server's "device.module" model, with a short name and a free-text
 * description.
 */
package com.renroza.bsafe.device;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;

import java.util.ArrayList;
import java.util.List;

public class ModulesDB extends OEDatabase{

	public ModulesDB(Context context) {
		super(context);
		mContext=context;
	}
	/**
	 * Static, so each new instance replaces the context seen by all instances.
	 */
	private static Context mContext = null;

	@Override
	public String getModelName() {
		return "device.module";
	}

	@Override
	public List<OEColumn> getModelColumns() {
		List<OEColumn> cols = new ArrayList<OEColumn>();
		// Name is capped at 128 characters; the description has no length limit.
		cols.add(new OEColumn("name", "Name", BaseFields.varchar(128)));
		cols.add(new OEColumn("description", "Description", BaseFields.text()));
		return cols;
	}

}
