/*
 * Supplies the two pages of the vehicle pager: position 0 is a RickshawHomepage and position 1 a
 * CarHomepage. Each is built on first request with the parent bundle as its arguments. It is then
 * cached in a field, so later calls return the same instance.
 */
package com.renroza.bsafe.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renroza.bsafe.homepage.CarHomepage;
import com.renroza.bsafe.homepage.RickshawHomepage;

public class FbVehicleTypePageAdapter extends FragmentPagerAdapter {

	Context mContext;
	int PAGE_COUNT=2;

    Fragment auto=null;
	Fragment taxi=null;
	Fragment bus= null;


	Bundle parentbundle;
	/**
	 * The bundle is kept as given, so both pages receive this same object.
	 */
	public FbVehicleTypePageAdapter(FragmentManager fm,Bundle bundle,Context mcontext) {

		super( fm);
		mContext=mcontext;
		parentbundle=bundle;

	}

	@Override
	public Fragment getItem(int arg0) {

		Fragment frag;

		switch (arg0) {

		case 0:

            if(auto==null)
            {
                auto = new RickshawHomepage();
                auto.setArguments(parentbundle);
            }
            frag=auto;

			break;
            case 1:

                if(taxi==null)
                {
                    taxi = new CarHomepage();
                    taxi.setArguments(parentbundle);
                }
                frag=taxi;

                break;
		// Any position other than 0 or 1 reuses the rickshaw instance. getCount limits the pager
		// to positions 0 and 1.
		default:
            if(auto==null)
            {
                auto = new RickshawHomepage();
                auto.setArguments(parentbundle);
            }
            frag=auto;

			break;
		}

		return frag;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT; 
	}
	
	
	
	
	
}
