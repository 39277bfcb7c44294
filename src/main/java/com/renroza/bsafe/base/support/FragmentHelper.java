package com.renroza.bsafe.base.support;

import android.content.Context;

import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

/**
 * What every app screen supplies: its local database, its drawer entries and its title.
 */
public interface FragmentHelper {

    /**
     * Returns the screen's OEDatabase, or null when it has none.
     */
    Object databaseHelper(Context context);

    /**
     * Drawer entries of this screen; null for none.
     */
    List<DrawerItem> drawerMenus(Context context);

    String setFragmentTitle();
}
