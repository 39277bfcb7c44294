/*
 * A list fragment titled "Log List" that has no data source. databaseHelper, drawerMenus,
 * onCreateView and CreateListItemView all return null, OnChildItemClickedEvent does nothing, and
 * isMainModule returns false.
 */
package com.renroza.bsafe.logging;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renroza.bsafe.base.BaseListFragment;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

public class LogList extends BaseListFragment {
    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Override
    public String setFragmentTitle() {
        return "Log List";
    }

    @Override
    public Boolean isMainModule() {
        return false;
    }

    @Override
    public void OnChildItemClickedEvent(OEDataRow row) {

    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ListView lv = new ListView(getActivity());

        return null;
    }

    @Override
    public LinearLayout CreateListItemView(Context context, OEDataRow row, View view) {
        return null;
    }
}
