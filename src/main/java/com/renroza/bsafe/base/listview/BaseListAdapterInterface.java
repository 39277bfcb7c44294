/*
 * Lets callers replace all rows of an adapter and get the filter that narrows them.
 */
package com.renroza.bsafe.base.listview;

import com.renroza.bsafe.base.orm.OEDataRow;

import java.util.List;

public interface BaseListAdapterInterface {

    public void setData(List<OEDataRow> objects);

    public OEFilter getOEFilter();

}
