package com.renroza.bsafe.base.listview;

import android.content.Context;
import android.view.View;

import com.renroza.bsafe.base.orm.OEDataRow;

/**
 * Builds the row views of a one-to-many list (see O2MListAdapter).
 */
public interface OneToManyModule {

    View CreateListItemView(Context context, OEDataRow row);
}
