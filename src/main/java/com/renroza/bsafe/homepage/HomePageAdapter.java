/*
 * Supplies the fragments for a two-page pager. Each fragment is cached in a field, so getItem
 * returns the same instance for a position on every call.
 */
package com.renroza.bsafe.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renroza.bsafe.feedback.FbVehicleTypePage;

/**
 * Pager with two pages: 0 is FbVehicleTypePage and 1 is PanicHomepage.
 */
public class HomePageAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 2;
    Fragment vehicleTypePage = null, panicPage = null, bus = null;

    public HomePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;

    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls back to the cached vehicle-type page, so getItem
        // never returns null.
        Fragment frag = null;
        switch (position) {
            case 0:
                if (vehicleTypePage == null)
                    vehicleTypePage = new FbVehicleTypePage();
                frag = vehicleTypePage;
                break;
            case 1:
                if (panicPage == null)
                    panicPage = new PanicHomepage();
                frag = panicPage;
                break;
            default:
                if (vehicleTypePage == null)
                    vehicleTypePage = new FbVehicleTypePage();
                frag = vehicleTypePage;
                break;
        }
        return frag;
    }


}
