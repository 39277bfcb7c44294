package com.renroza.bsafe.base.orm;

import com.renroza.bsafe.base.SpinnerObject;

import java.util.List;

/**
 * A table as the relation descriptors hold it.
 */
public abstract class OEDBHelper {

	public abstract List<SpinnerObject> SelectSpinnerData();

	public abstract List<SpinnerObject> SelectSpinnerData(String idColumn, String nameColumn,
			String where, String[] whereArgs, String orderBy);
}
