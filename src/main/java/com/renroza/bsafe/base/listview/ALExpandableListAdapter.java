/*
 * Groups data rows by one model column into headed sections for an Android expandable list, and
 * regroups them when filtered. The constructor and setData hand the rows to InitializeGroup, which
 * buckets them in a map keyed by the column's value and picks a branch by the column's kind:
 * many-to-one, date or string. Rows with no usable value go through UndefinedGroup into
 * "Undefined" buckets. Header text can append a row count and a column sum, both computed from a
 * fresh database select. Views are then read from _listGroup by position. The inner filter
 * rebuilds the groups from the full row list while holding lock.
 */
package com.renroza.bsafe.base.listview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseListFragment;
import com.renroza.bsafe.base.FieldsEnum;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEM2ORecord;
import com.renroza.bsafe.base.orm.OEManyToOne;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ALExpandableListAdapter extends BaseExpandableListAdapter implements BaseListAdapterInterface {

    private Context _context;

    /**
     * Supplies the grouping column, the count and sum settings, and the per-group selects used for
     * header text.
     */
    OEDatabase DB;

    private BaseListFragment _ListFragment;

    /**
     * The full row set that every filter pass starts from. It is the same list object as
     * filteredDataList until a non-empty filter runs.
     */
    private List<OEDataRow> originalDataList;
    public List<OEDataRow> filteredDataList;

    /**
     * Held only by the filter while it swaps filteredDataList and rebuilds the groups.
     */
    private final Object lock = new Object();
    private OEFilter mFilter;

    /**
     * Its type decides which branch of InitializeGroup runs, and its name is the key read from
     * each row.
     */
    private OEColumn _GroupColumn;

    private int groupcolor;

    /**
     * Filled from HashMap.values(), so group order follows the map's iteration order, not the key
     * or the header text.
     */
    List<OEGroup> _listGroup;

    public ALExpandableListAdapter(Context context, BaseListFragment listFragment, String GroupKey, OEDatabase db, List<OEDataRow> list, int color) {
        this._context = context;
        // When GroupKey is empty, the database's default group key is used instead.
        _GroupColumn = GroupKey.equalsIgnoreCase("") ? db.getModelColumn(db.DefaultGroupKey()) : db.getModelColumn(GroupKey);
        this.DB = db;
        this._ListFragment = listFragment;
        this.originalDataList = list;
        this.filteredDataList = list;
        this.groupcolor = color;
        InitializeGroup(list);
    }

    /**
     * Changes only the column. The groups stay as they are until setData or a filter calls
     * InitializeGroup again.
     */
    public void set_GroupColumn(String group_key){
        _GroupColumn = DB.getModelColumn(group_key);
    }

    /**
     * Builds a new map on each call and assigns _listGroup only at the end. A failure on one row
     * is printed and that row is left out. A failure outside the row loops leaves the previous
     * _listGroup in place. If the column matches none of the three kinds, _listGroup becomes
     * empty.
     */
    private void InitializeGroup(List<OEDataRow> list) {

        HashMap<String, OEGroup> groups = new HashMap<String, OEGroup>();
        try {

            // The group key is the referenced record's id text, so every row pointing at id "7"
            // lands in group "7". The header name comes from the first such row.
            if (_GroupColumn.getType().getClass().equals(OEManyToOne.class)) {

                for (OEDataRow row : list) {

                    OEM2ORecord m2o = row.getM2ORecord(_GroupColumn.getName());
                    // A row without a reference value shows a toast and is dropped from every
                    // group, so it never appears in the list.
                    if (m2o == null || m2o.getValue() == null) {
                        Toast.makeText(_context, "Invalid Data in group by field. Contact Administrator", Toast.LENGTH_SHORT).show();
                        continue;
                    }

                    // Rows whose reference value is "false" share one Undefined bucket keyed
                    // "false".
                    if (m2o.getValue().equals("false") ) {
                        UndefinedGroup(row, groups, m2o.getValue());
                        continue;
                    }

                    String grpId = m2o.getValue();

                    try {
                        if (!groups.containsKey(grpId)) {
                            // browse() only checks that the referenced record exists. If it
                            // returns null, the row goes to an Undefined group keyed by that id,
                            // so each unresolved id gets a separate "Undefined" header.
                            OEDataRow detailObj = m2o.browse();
                            if (detailObj != null) {
                                String Groupname = "";
                                Groupname = OEM2ORecord.CheckMany2OneFieldData(row,_GroupColumn.getName());
                                // Suffixes are added in a fixed order: count, then sum. Example:
                                // name "Site A" and three matching rows with sum-column values
                                // 1.5, 2 and 0.5 give "Site A - 3 - " + prefix + "4.0".
                                if (DB.GroupCount() || !DB.GroupSum().isEmpty()) {
                                    // The select runs on the whole table, so the count and sum
                                    // ignore any active filter.
                                    List<OEDataRow> grouprows = DB.select(_GroupColumn.getName() + " = ?", new String[]{"" + m2o.getValue()});
                                    if (DB.GroupCount())
                                        Groupname = Groupname + " - " + grouprows.size();

                                    if (!DB.GroupSum().isEmpty()) {
                                        float sum = 0;
                                        for (OEDataRow oerow : grouprows) {
                                            sum += oerow.getFloat(DB.GroupSum());
                                        }
                                        Groupname = Groupname + " - " + DB.GroupSumPrefix() + sum;
                                    }
                                }

                                groups.put(grpId, new OEGroup(grpId, Groupname));
                                groups.get(grpId).get_childRows().add(row);
                            } else {
                                UndefinedGroup(row, groups, m2o.getValue());
                            }
                        } else {
                            groups.get(grpId).get_childRows().add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if (_GroupColumn.getFieldType().equals(FieldsEnum.DATE)) {

                for (OEDataRow row : list) {

                    if (row.get(_GroupColumn.getName()) == null || ((String) row.get(_GroupColumn.getName())).equalsIgnoreCase("false")) {

                        UndefinedGroup(row, groups, (String) row.get(_GroupColumn.getName()) );
                        continue;
                    }

                    // The stored text is parsed and then reformatted as yyyy-MM-dd to form the
                    // key. DateFormat.parse ignores trailing text, so values that differ only
                    // after the date part share one group.
                    String grpId = (String) row.get(_GroupColumn.getName());

                    try {
                        SimpleDateFormat dateFormatg = new SimpleDateFormat("yyyy-MM-dd");
                        Date grpidDate = dateFormatg.parse(grpId);
                        grpId = dateFormatg.format(grpidDate);

                        if (!groups.containsKey(grpId)) {

                            // Label the group date relative to today where it applies
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy ':' EEE");
                            SimpleDateFormat dayformat = new SimpleDateFormat("dd MMM yyyy");
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // The header date is parsed again from the row's string. It is the
                            // same value the key came from.
                            Date grpDate = dateFormat.parse(row.getString(_GroupColumn.getName()));

                            // One Calendar instance is moved +1 day and then -2 days, which gives
                            // tomorrow and then yesterday. Every date is compared as "dd MMM yyyy
                            // : EEE" text, so the time of day plays no part.
                            Calendar cal = Calendar.getInstance();
                            String strtoday = sdf.format(cal.getTime());
                            cal.add(Calendar.DATE, +1);
                            String strtomorrow = sdf.format(cal.getTime());
                            cal.add(Calendar.DATE, -2);
                            String stryesterday = sdf.format(cal.getTime());

                            String strDate = "";
                            strDate = sdf.format(grpDate);
                            if (strDate.equalsIgnoreCase(strtoday))
                                strDate = dayformat.format(grpDate) + ": Today";
                            else if (strDate.equalsIgnoreCase(strtomorrow))
                                strDate = dayformat.format(grpDate) + ": Tomorrow";
                            else if (strDate.equalsIgnoreCase(stryesterday))
                                strDate = dayformat.format(grpDate) + ": Yesterday";

                            String Groupname  = strDate;
                            if (DB.GroupCount() || !DB.GroupSum().isEmpty()) {
                                // The select matches the raw stored text, not the normalized key.
                                List<OEDataRow> grouprows = DB.select(_GroupColumn.getName() + " = ?", new String[]{"" + row.get(_GroupColumn.getName())});
                                if (DB.GroupCount())
                                    Groupname = Groupname + " - " + grouprows.size();

                                if (!DB.GroupSum().isEmpty()) {
                                    float sum = 0;
                                    for (OEDataRow oerow : grouprows) {
                                        sum += oerow.getFloat(DB.GroupSum());
                                    }
                                    Groupname = Groupname + " - " + DB.GroupSumPrefix() + sum;
                                }
                            }

                            groups.put(grpId, new OEGroup(grpId, Groupname));
                            groups.get(grpId).get_childRows().add(row);
                        } else {
                            groups.get(grpId).get_childRows().add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else if (_GroupColumn.getType().getClass().equals(String.class)) {

                for (OEDataRow row : list) {

                    // Null or "false" marks an empty value, and those rows go to an "Undefined"
                    // group.
                    if (row.get(_GroupColumn.getName()) == null || ((String)row.get(_GroupColumn.getName())).equalsIgnoreCase("false")) {

                        UndefinedGroup(row, groups, (String) row.get(_GroupColumn.getName()) );
                        continue;
                    }

                    // The cast assumes the value is a String. The branch test checks only the
                    // column type.
                    String grpId = (String) row.get(_GroupColumn.getName());

                    try {
                        if (!groups.containsKey(grpId)) {
                            String Groupname = "";
                            Groupname = row.getString(_GroupColumn.getName());
                            if (DB.GroupCount() || !DB.GroupSum().isEmpty()) {
                                List<OEDataRow> grouprows = DB.select(_GroupColumn.getName() + " = ?", new String[]{"" + row.get(_GroupColumn.getName())});
                                if (DB.GroupCount())
                                    Groupname = Groupname + " - " + grouprows.size();

                                if (!DB.GroupSum().isEmpty()) {
                                    float sum = 0;
                                    for (OEDataRow oerow : grouprows) {
                                        sum += oerow.getFloat(DB.GroupSum());
                                    }
                                    Groupname = Groupname + " - " + DB.GroupSumPrefix() + sum;
                                }
                            }
                            groups.put(grpId, new OEGroup(grpId, Groupname));
                            groups.get(grpId).get_childRows().add(row);
                        } else {
                            groups.get(grpId).get_childRows().add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            _listGroup = new ArrayList<OEGroup>(groups.values());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        return this._listGroup.get(groupPosition).get_childRows()
                .get(childPosititon);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Row views come from the fragment, which may reuse convertView. On failure the trace is
        // printed and the incoming convertView, possibly null, is returned.
        try {
            OEDataRow row = (OEDataRow) getChild(groupPosition, childPosition);
            convertView = _ListFragment.CreateListItemView(_context, row,
                    convertView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listGroup.get(groupPosition).get_childRows().size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return this._listGroup.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return this._listGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = ((OEGroup) getGroup(groupPosition)).getName();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandablelist_groupitem, null);

            CardView cardView = (CardView) convertView.findViewById(R.id.expandableviewbase);
            cardView.setCardBackgroundColor(groupcolor);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // A null typeface with BOLD makes the header bold in the default family.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void setData(List<OEDataRow> objects) {
        originalDataList = objects;
        filteredDataList = objects;
        InitializeGroup(objects);
        notifyDataSetChanged();
    }

    @Override
    public OEFilter getOEFilter(){
        if(mFilter == null){
            mFilter = new OEDataRowFilter();
        }
        return mFilter;
    }

    /**
     * It is an inner class so it can read originalDataList and replace filteredDataList and the
     * groups of its adapter.
     */
    public class OEDataRowFilter extends OEFilter {

        @Override
        public void performFiltering(Dictionary<String, Object> filters) {

            // The Dictionary must also implement Map, as Hashtable does. Otherwise this cast
            // throws ClassCastException.
            Map<String, Object> filterMap = (Map<String, Object>)filters;

            // A null or empty filter map skips matching and shows every row again.
            if (filterMap != null && filterMap.size() != 0) {

                final int count = originalDataList.size();
                ArrayList<OEDataRow> newValues = new ArrayList<OEDataRow>();

                for (int i = 0; i < count; i++) {

                    OEDataRow row = originalDataList.get(i);
                    // A row must satisfy every filter entry, and the first miss rejects it.
                    // Many-to-one ids are compared as exact text, and string columns match a
                    // case-insensitive substring. An empty string value adds no constraint, a
                    // null column fails any other value, and columns of other types are not
                    // checked.
                    boolean bMatch = true;

                    Iterator it = filterMap.entrySet().iterator();
                    while (it.hasNext()) {

                        Map.Entry<String, Object> filter = (Map.Entry<String, Object>)it.next();

                        if (row.get(filter.getKey()) == null) {
                            if (!String.valueOf(filter.getValue()).equals("")) {
                                bMatch = false;
                                break;
                            }
                        } else if(row.get(filter.getKey()).getClass().equals(OEM2ORecord.class)){
                            // Filter values are turned to text first, so an Integer 7 matches a
                            // reference id "7".
                            if(!row.getM2ORecord(filter.getKey()).getValue().equals(String.valueOf(filter.getValue()))){
                                bMatch = false;
                                break;
                            }
                        } else if (row.get(filter.getKey()).getClass().equals(String.class)) {
                            if(!String.valueOf(filter.getValue()).equalsIgnoreCase("")) {
                                if (!row.getString(filter.getKey()).toLowerCase().contains(String.valueOf(filter.getValue()).toLowerCase())) {
                                    bMatch = false;
                                    break;
                                }
                            }
                        }
                    }

                    if(bMatch)
                        newValues.add(row);
                }

                // The visible list and the groups are replaced together under lock, then listeners
                // are told.
                synchronized (lock) {
                    filteredDataList = newValues;
                    InitializeGroup(newValues);
                }
                // When nothing matches, the view is invalidated instead of just refreshed.
                if(newValues.size() > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }
            else {
                synchronized (lock) {
                    filteredDataList = originalDataList;
                    InitializeGroup(originalDataList);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * groupid is used as the map key. Rows with a null value and rows with "false" therefore form
     * two separate "Undefined" groups, and HashMap accepts the null key. Count and sum always come
     * from rows stored as "false", whatever key the group has.
     */
    public void UndefinedGroup(OEDataRow row, HashMap<String, OEGroup> groups, String groupid){

        String undefgrpId = groupid;
        if(!groups.containsKey(undefgrpId)) {
            String Groupname = "Undefined";
            if (DB.GroupCount() || !DB.GroupSum().isEmpty()) {
                List<OEDataRow> grouprows = DB.select(_GroupColumn.getName() + " = ?", new String[]{"false"});
                if (DB.GroupCount())
                    Groupname = Groupname + " - " + grouprows.size();

                if (!DB.GroupSum().isEmpty()) {
                    float sum = 0;
                    for (OEDataRow oerow : grouprows) {
                        sum += oerow.getFloat(DB.GroupSum());
                    }
                    Groupname = Groupname + " - " + DB.GroupSumPrefix() + sum;
                }
            }

            groups.put(undefgrpId, new OEGroup(undefgrpId, Groupname));
            groups.get(undefgrpId).get_childRows().add(row);
        }
        else {
            groups.get(undefgrpId).get_childRows().add(row);
        }

    }
}
