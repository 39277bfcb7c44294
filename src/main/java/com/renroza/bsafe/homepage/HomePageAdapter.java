package com.renroza.bsafe.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renroza.bsafe.feedback.FbVehicleTypePage;

/**
 * Pager with two pages: 0 is BsafeHomepage and 1 is PanicHomepage.
 */
public class HomePageAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 2;
    Fragment rick = null, car = null, bus = null;

    public HomePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;

    }

    @Override
    public Fragment getItem(int position) {
        // Each page is created once and then reused. Any position other than 1 falls back to the
        // page 0 instance.
        Fragment frag = null;
        switch (position) {
            case 0:
                if (rick == null)
                    rick = new FbVehicleTypePage();
                frag = rick;
                break;
            case 1:
                if (car == null)
                    car = new PanicHomepage();
                frag = car;
                break;
            default:
                if (rick == null)
                    rick = new FbVehicleTypePage();
                frag = rick;
                break;
        }
        return frag;
    }


}
