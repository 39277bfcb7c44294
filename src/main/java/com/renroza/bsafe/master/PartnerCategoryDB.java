/*
 * Maps the "res.partner.category" model to local columns, including a self-referencing tree in
 * which each category points to its parent and lists its children through parent_id.
 */
package com.renroza.bsafe.master;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;

import java.util.ArrayList;
import java.util.List;

public class PartnerCategoryDB extends OEDatabase {

	public PartnerCategoryDB(Context context) {
		super(context);
	}

	@Override
	public String getModelName() {
		return "res.partner.category";
	}

	@Override
	public List<OEColumn> getModelColumns() {
		// Assigns the inherited mColumns field on each call, so the list is rebuilt rather than
		// added to.
		mColumns = new ArrayList<OEColumn>();

		mColumns.add(new OEColumn("name", "Category Name", BaseFields.varchar(64)));
		mColumns
				.add(new OEColumn("complete_name", "Complete Name", BaseFields.varchar(64)));
		// Both relation columns build a new PartnerCategoryDB as their target, because the
		// category table relates to itself.
		mColumns.add(new OEColumn("parent_id", "Parent Category", BaseFields.manyToOne(
				new PartnerCategoryDB(mContext))));
		mColumns.add(new OEColumn("child_ids", "Child Categories", BaseFields.oneToMany(
				new PartnerCategoryDB(mContext), "parent_id")));
		mColumns.add(new OEColumn("parent_left", "Left parent", BaseFields.integer()));
		mColumns.add(new OEColumn("parent_right", "Right parent", BaseFields.integer()));
		return mColumns;
	}
}
