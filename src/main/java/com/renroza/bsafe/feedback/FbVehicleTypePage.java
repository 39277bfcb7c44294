/*
 * Hosts a two-page swipe pager of vehicle home pages, RickshawHomepage then CarHomepage, built by
 * FbVehicleTypePageAdapter from this fragment's arguments. onCreateView hides the action bar,
 * turns off quick search and attaches the adapter through the child fragment manager. It keeps the
 * main activity's cur_fragment pointing at the visible page, first for page 0 and then on every
 * page change. The static startSubmitpage opens SubmitFeedbackPage with a given bundle and logs an
 * analytics event.
 */
package com.renroza.bsafe.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.homepage.HomeDB;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.submitfeedback.SubmitFeedbackPage;
import com.renroza.bsafe.util.drawer.DrawerItem;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

import org.apache.log4j.Logger;

public class FbVehicleTypePage extends BaseFragment {


	public static final String TAG = FbVehicleTypePage.class.getSimpleName();
	public static final Logger aLog = Logger.getLogger(FbVehicleTypePage.class
			.getSimpleName());

	private View mView;



	@Override
	public Object databaseHelper(Context context) {
		return new HomeDB(getActivity());
	}

	@Override
	public List<DrawerItem> drawerMenus(Context context) {
		return null;
	}

	@Override
	public void requestSync() {

	}

	@Override
	public void raiseSyncFinish(Context context, Intent intent) {

	}

	@Override
	public String setFragmentTitle() {
		return "Feedback";
	}

	Context mcontext;

	/**
	 * Opens SubmitFeedbackPage as a child fragment with bundle as its arguments. It then sends a
	 * Feedback/Submit event when MainActivity.mTracker is set. Any exception from sending is
	 * swallowed, so a tracking failure cannot undo the navigation, which has already happened by
	 * then.
	 */
	public static void startSubmitpage(Context context,String feedback,String comment,Bundle bundle)
	{
		SubmitFeedbackPage submitfragment= new SubmitFeedbackPage();
		submitfragment.setArguments(bundle);
		new AppScope(context).main()
				.startChildFragment(submitfragment, null, true);
		try
		{

			if(MainActivity.mTracker!=null) {
				MainActivity.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Feedback")
						.setAction("Submit")
						.build());
			}
		}catch(Exception e){}
	}


	private Bundle bundle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here and passed to the adapter, which gives this same bundle to both
		// vehicle pages.
		this.bundle = getArguments();

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scope = new AppScope(getActivity());
		scope.main().setOnBackPressed(null);
		mView = inflater.inflate(R.layout.basepageviewer, container, false);
		scope.main().AllowQuickSearch(false, null);
		scope.main().getSupportActionBar().hide();
		mcontext=getActivity();
		final ViewPager pager = (ViewPager) mView.findViewById(R.id.pager);
		final FragmentManager fm = getChildFragmentManager();
		// Declared final so the page listener below can reach the adapter and the child manager.
		final FbVehicleTypePageAdapter fbVehicleTypePageAdapter = new FbVehicleTypePageAdapter(fm,bundle,mcontext);
		pager.setAdapter(fbVehicleTypePageAdapter);


		// Set by hand, because the pager does not call onPageSelected for the initial page. Pages the
		// child manager still holds (on a return to this pager) are the ones the pager shows again.
		Fragment shown = fm.findFragmentByTag("android:switcher:" + pager.getId() + ":0");
		// The tag follows the form FragmentPagerAdapter gives the fragments it adds,
		// android:switcher:<pager id>:<position>. On a first display the lookup finds nothing, so
		// the adapter's own page 0 instance is used.
		scope.main().cur_fragment = shown != null ? shown : fbVehicleTypePageAdapter.getItem(0);
		// keep the current fragment in sync with the visible page
		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

					// The page the pager shows: the child manager's, else the adapter's cached instance.
					Fragment shown = fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
					scope.main().cur_fragment = shown != null ? shown : fbVehicleTypePageAdapter.getItem(position);

			}
		};
		pager.addOnPageChangeListener(pageChangeListener);

		return mView;
	}

	@Override
	public int FetchColor() {
		// This value is fully transparent, because the ARGB alpha is 00.
		return Color.parseColor("#00000000");
	}



}
