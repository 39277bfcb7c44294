/*
 * Callbacks a list screen provides: building a row's view, handling child clicks and group
 * expansion, and reporting isMainModule.
 */
package com.renroza.bsafe.base.listview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.renroza.bsafe.base.orm.OEDataRow;

public interface FragmentListInterface {

    void OnChildItemClickedEvent(OEDataRow dataRow);
    void OnGroupExpandListenerEvent(OEGroup Group);
    LinearLayout CreateListItemView(Context context, OEDataRow row, View view);
    Boolean isMainModule();

}
