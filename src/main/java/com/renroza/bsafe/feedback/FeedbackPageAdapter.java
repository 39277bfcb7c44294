/*
 * Chooses the feedback pages from the rating stored in the bundle. A rating above 3 gives one
 * OtherFeedback page. A rating of 3 or below gives six complaint pages in this order: meter,
 * money, long route, behaviour, refusal, other. Each page is created once, given the shared
 * bundle, and cached in its field.
 */
package com.renroza.bsafe.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renroza.bsafe.homepage.RickshawHomepage;

public class FeedbackPageAdapter extends FragmentPagerAdapter {

	int PAGE_COUNT=1;

	private final int rating;
	Fragment behaviour=null;
	Fragment money=null;
	Fragment meter= null;
	Fragment longroute=null;
	Fragment refusal=null;
	Fragment other=null;


	Bundle parentbundle;
	public FeedbackPageAdapter(FragmentManager fm,Bundle bundle) {

		super(fm);
		parentbundle = bundle;
		// getInt yields 0 when the key is absent, and 0 counts as a bad rating here.
		rating=parentbundle.getInt("rating");

		// good ratings only get the "other" page, bad ones get every complaint page
		if(rating>3)
		{

			PAGE_COUNT=1;
		}
		else
		{
			PAGE_COUNT=6;
		}

	}

	@Override
	public Fragment getItem(int arg0) {

		Fragment frag;

		// The rating is checked before the position, so with a good rating every position returns
		// the one OtherFeedback instance.
		if(rating>3)
		{

			if(other==null)
			{
				other=new OtherFeedback();
				other.setArguments(parentbundle);
			}
			frag=other;
		}
		else
		{
			switch (arg0) {
				case 0:

					if(meter==null)
					{
						meter = new MeterFeedback();

						meter.setArguments(parentbundle);
					}
					frag=meter;

					break;
				case 1:

					if(money==null)
					{
						money = new MoneyFeedback();

						money.setArguments(parentbundle);
					}
					frag=money;

					break;
				case 2:

					if(longroute==null)
					{
						longroute = new LongrouteFeedback();

						longroute.setArguments(parentbundle);
					}
					frag=longroute;

					break;

				case 3:

					if(behaviour==null)
					{
						behaviour= new BehaviourFeedback();

						behaviour.setArguments(parentbundle);
					}
					frag=behaviour;

					break;
				case 4:

					if(refusal==null)
					{
						refusal = new RefusalFeedback();

						refusal.setArguments(parentbundle);
					}
					frag=refusal;

					break;
				case 5:

					if(other==null)
					{
						other = new OtherFeedback();

						other.setArguments(parentbundle);
					}
					frag=other;

					break;
				// Reached only for positions past 5, which getCount keeps out of the pager. It
				// stores a RickshawHomepage in the meter field unless meter already holds the
				// MeterFeedback page.
				default:


					if(meter==null)
					{
						meter=new RickshawHomepage();
						meter.setArguments(parentbundle);
					}
					frag=meter;

					break;
			}

		}

		return frag;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
	
	
	
	
	
}
