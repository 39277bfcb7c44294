/*
 * Contract for filters that rebuild an adapter's visible rows from a map of column keys to values.
 */
package com.renroza.bsafe.base.listview;

import java.util.Dictionary;

public abstract class OEFilter {

    public abstract void performFiltering(Dictionary<String, Object> filters);

}
