package com.renroza.bsafe.base.listview;

import com.renroza.bsafe.base.orm.OEDataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the expandable list: its key, header text and child rows.
 */
public class OEGroup {

    private String id;
    private String name;
    private List<OEDataRow> childRows = new ArrayList<OEDataRow>();

    public OEGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list; rows added to it belong to the group.
     */
    public List<OEDataRow> get_childRows() {
        return childRows;
    }
}
