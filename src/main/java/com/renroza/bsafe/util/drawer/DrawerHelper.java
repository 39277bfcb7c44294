/*
 * Builds the navigation drawer's item list: a Home module wrapping MainActivity.mainHomepage,
 * created on first use, goes before the filtered modules from ModulesConfig, and each module's
 * FragmentHelper supplies its own menus, appended in module order.
 */
package com.renroza.bsafe.util.drawer;

import android.content.Context;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.FragmentHelper;
import com.renroza.bsafe.base.support.Module;
import com.renroza.bsafe.config.ModulesConfig;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper Class For Drawer
 */
public class DrawerHelper {

    /**
     * Loads Drawer Items
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static List<DrawerItem> drawerItems(Context context)
            throws Exception {

        List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();

        List<Module> drawerModules = new ArrayList<>();

        // Keeps one shared HomePage across repeated drawer loads.
        if (MainActivity.mainHomepage == null)
            MainActivity.mainHomepage = new HomePage();

        drawerModules.add(new Module("module_Home", "Home",
                MainActivity.mainHomepage, R.drawable.black_gradient));

        drawerModules.addAll(new ModulesConfig().getFilteredModules(context));

        for (Module m : drawerModules) {
            // Modules without an instance are skipped; any other instance must be a FragmentHelper
            // for the cast to succeed.
            FragmentHelper menuHelper = ((FragmentHelper) m.getModuleInstance());
            if (menuHelper != null) {

                List<DrawerItem> menus = menuHelper
                        .drawerMenus(context);
                // A null menu list adds nothing instead of failing addAll.
                if (menus != null) {
                    drawerItems.addAll(menus);
                }
            }
        }

        return drawerItems;
    }

}
