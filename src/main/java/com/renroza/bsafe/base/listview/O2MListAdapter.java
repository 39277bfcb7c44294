/*
 * Flat Android list adapter over data rows, with each item view built by a OneToManyModule. It
 * keeps the full row list and the visible row list, and item ids are plain positions in the
 * visible list. The inner filter keeps rows that match any filter entry and reassigns
 * filteredDataList under lock before notifying. setData and replaceObjectAtPosition change the
 * lists directly, and only setData notifies.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class O2MListAdapter extends ArrayAdapter<OEDataRow> implements BaseListAdapterInterface {
    public static final String TAG = O2MListAdapter.class.getSimpleName();
    public static final Logger aLog = Logger.getLogger(O2MListAdapter.class);

    private Context context;

    private OneToManyModule listFragment;

    private List<OEDataRow> originalDataList;
    protected List<OEDataRow> filteredDataList;


    private OEFilter mFilter;

    private final Object lock = new Object();

    public O2MListAdapter(Context c, OneToManyModule listFragment, List<OEDataRow> listData) {
        // Resource 0 is passed because views come from listFragment, not from an inflated layout.
        super(c, 0, listData);

        this.context = c;
        this.listFragment = listFragment;

        this.originalDataList = listData;
        this.filteredDataList = listData;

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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // v starts as null and convertView is not handed on, so every call builds a new view. On
        // failure the error is logged and null is returned.
        View v = null;
        try {
            OEDataRow row = filteredDataList.get(position);
            v = listFragment.CreateListItemView(context, row);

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
     * position is the visible (filtered) one; the original list is changed at that row's own
     * index. When they are one list, the second remove and add replace the new row with itself.
     * Callers must notify.
     */
    public void replaceObjectAtPosition(int position, OEDataRow object) {
        // indexOf uses equals, so the first equal row in the full list is the one replaced.
        // Example: with the full list [a,b,c] shown as [b,c], position 1 finds c at index 2.
        int index = originalDataList.indexOf(filteredDataList.get(position));
        originalDataList.remove(index);
        originalDataList.add(index, object);
        filteredDataList.remove(position);
        filteredDataList.add(position, object);
    }

    @Override
    public void setData(List<OEDataRow> objects) {
        originalDataList = objects;
        filteredDataList = objects;

        notifyDataSetChanged();
    }

    public class OEDataRowFilter extends OEFilter {

        @Override
        public void performFiltering(Dictionary<String, Object> filters) {

            Map<String, Object> filterMap = (Map<String, Object>)filters;

            // With a null or empty map, matching is skipped and the full list is shown again.
            if (filterMap != null && filterMap.size() != 0) {

                final int count = originalDataList.size();
                ArrayList<OEDataRow> newValues = new ArrayList<OEDataRow>();

                for (int i = 0; i < count; i++) {

                    OEDataRow row = originalDataList.get(i);
                    // A row is kept if any filter entry matches. Many-to-one ids use equals
                    // against the raw value, so that value must be a String. String columns match
                    // a case-sensitive substring, and an empty value matches nothing; a null
                    // column matches nothing either.
                    boolean bMatch = false;

                    Iterator it = filterMap.entrySet().iterator();
                    while (it.hasNext()) {

                        Map.Entry<String, Object> filter = (Map.Entry<String, Object>)it.next();

                        if (row.get(filter.getKey()) == null) {
                            continue;
                        } else if(row.get(filter.getKey()).getClass().equals(OEM2ORecord.class)){
                            if(row.getM2ORecord(filter.getKey()).getValue().equals(filter.getValue()))
                                bMatch = true;

                        } else if (row.get(filter.getKey()).getClass().equals(String.class)) {
                            if (!String.valueOf(filter.getValue()).equals("")) {
                                if (row.getString(filter.getKey()).contains(String.valueOf(filter.getValue()))) {
                                    bMatch = true;
                                }
                            }
                        }
                    }

                    if(bMatch){
                        newValues.add(row);
                    }
                }

                // The visible list is swapped under lock. Notifying happens outside it, and an
                // empty result invalidates the view instead.
                synchronized (lock) {
                    filteredDataList = newValues;
                }
                if(newValues.size() > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();

            }
            else {
                synchronized (lock) {
                    filteredDataList = originalDataList;
                }
                notifyDataSetChanged();
            }
        }
    }

}
