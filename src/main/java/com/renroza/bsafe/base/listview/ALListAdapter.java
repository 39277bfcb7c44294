/*
 * Flat Android list adapter over data rows, with each item view built by a FragmentListInterface.
 * It keeps the full row list, the visible row list and mIdMap. mIdMap gives each row the index it
 * had in the full list when data was last set, so a row keeps its id while filters change
 * positions. The inner filter shows the full rows that match any filter entry. It reassigns
 * filteredDataList under lock and then notifies the list.
 */
package com.renroza.bsafe.base.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEM2ORecord;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ALListAdapter extends ArrayAdapter<OEDataRow> implements BaseListAdapterInterface {
    public static final String TAG = ALListAdapter.class.getSimpleName();
    public static final Logger aLog = Logger.getLogger(ALListAdapter.class);

    final int INVALID_ID = -1;
    /**
     * Keyed by the row object, so lookups depend on OEDataRow's equals and hashCode. If two rows
     * are equal, the later one's index replaces the earlier one.
     */
    HashMap<OEDataRow, Integer> mIdMap = new HashMap<OEDataRow, Integer>();

    private Context context;

    private FragmentListInterface listFragment;

    private List<OEDataRow> originalDataList;
    public List<OEDataRow> filteredDataList;

    private OEFilter mFilter;

    private final Object lock = new Object();

    public ALListAdapter(Context context, FragmentListInterface listFragment, List<OEDataRow> listData) {
        // Resource 0 is passed because getView never inflates a layout itself.
        super(context, 0, listData);

        this.context = context;
        this.listFragment = listFragment;
        this.originalDataList = listData;
        this.filteredDataList = listData;

        for (int i = 0; i < listData.size(); ++i) {
            mIdMap.put(listData.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {

        // Positions outside 0 to mIdMap.size()-1 return -1. Otherwise the result is the row's
        // full-list index: with the full list [a,b,c] filtered to [c], position 0 reports id 2.
        if (position < 0 || position >= mIdMap.size()) {
            return INVALID_ID;
        }
        OEDataRow item = getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return filteredDataList.size();
    }

    @Override
    public OEDataRow getItem(int position) {
        return filteredDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            OEDataRow row = filteredDataList.get(position);
            // convertView is passed on so the fragment can reuse it. On failure the error is
            // logged and the incoming view is returned.
            v = listFragment.CreateListItemView(context, row, v);

        } catch (Exception e) {
            aLog.error(TAG + ".getView()", e);
        }

        return v;
    }

    @Override
    public OEFilter getOEFilter(){
        if(mFilter == null){
            mFilter = new OEDataRowFilter();
        }
        return mFilter;
    }

    /**
     * position is the visible (filtered) one; the row is replaced at its own index in the full
     * list and keeps its id. This does not notify the list, so callers refresh it. When both fields
     * are the same list, the second remove and add replace the new row with itself, leaving a
     * single replacement.
     */
    public void replaceObjectAtPosition(int position, OEDataRow object) {
        // Example: the full list [a,b,c] is filtered to [c], and replaceObjectAtPosition(0, d)
        // finds c's id 2, giving [a,b,d] and [d]. The row at position must be a key in mIdMap, or
        // unboxing the null from remove throws.
        int index = mIdMap.remove(filteredDataList.get(position));
        mIdMap.put(object, index);
        originalDataList.remove(index);
        originalDataList.add(index, object);
        filteredDataList.remove(position);
        filteredDataList.add(position, object);
    }

    @Override
    public void setData(List<OEDataRow> objects) {
        originalDataList = objects;
        filteredDataList = objects;
        mIdMap.clear();
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
        notifyDataSetChanged();
    }

    public class OEDataRowFilter extends OEFilter {

        @Override
        public void performFiltering(Dictionary<String, Object> filters) {

            Map<String, Object> filterMap = (Map<String, Object>) filters;

            // With a null or empty map, matching is skipped and the full list is shown again.
            if (filterMap != null && filterMap.size() != 0) {

                final int count = originalDataList.size();
                ArrayList<OEDataRow> newValues = new ArrayList<OEDataRow>();

                for (int i = 0; i < count; i++) {

                    OEDataRow row = originalDataList.get(i);
                    // A row is kept if any filter entry matches. Many-to-one ids use equals
                    // against the raw filter value, so that value must be a String. String columns
                    // match a case-sensitive substring, and an empty value matches nothing; a
                    // null column matches nothing either.
                    boolean bMatch = false;

                    Iterator it = filterMap.entrySet().iterator();
                    while (it.hasNext()) {

                        Map.Entry<String, Object> filter = (Map.Entry<String, Object>) it.next();

                        if (row.get(filter.getKey()) == null) {
                            continue;
                        } else if (row.get(filter.getKey()).getClass().equals(OEM2ORecord.class)) {
                            if (row.getM2ORecord(filter.getKey()).getValue().equals(filter.getValue()))
                                bMatch = true;

                        } else if (row.get(filter.getKey()).getClass().equals(String.class)) {
                            if (!String.valueOf(filter.getValue()).equals("")) {
                                if (row.getString(filter.getKey()).contains(String.valueOf(filter.getValue()))) {
                                    bMatch = true;
                                }
                            }
                        }
                    }

                    if (bMatch) {
                        newValues.add(row);
                    }
                }

                // Swaps the visible list under lock, then notifies. An empty result invalidates
                // the view instead.
                synchronized (lock) {
                    filteredDataList = newValues;
                }
                if (newValues.size() > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();

            } else {
                synchronized (lock) {
                    filteredDataList = originalDataList;
                }
                notifyDataSetChanged();
            }
        }
    }
}
