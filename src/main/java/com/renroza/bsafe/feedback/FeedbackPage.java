/*
 * Shows the feedback detail pager for the rating chosen on FeedbackStartPage; FeedbackPageAdapter
 * builds its pages from this fragment's arguments. The static startSubmitpage is the common exit
 * of the feedback flow. Complaint pages and the start page call it to fill the shared bundle with
 * the submission fields and open SubmitFeedbackPage.
 */
package com.renroza.bsafe.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.homepage.HomeDB;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.submitfeedback.SubmitFeedbackPage;
import com.renroza.bsafe.util.OEDate;
import com.renroza.bsafe.util.drawer.DrawerItem;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

import org.apache.log4j.Logger;

public class FeedbackPage extends BaseFragment {


	public static final String TAG = FeedbackPage.class.getSimpleName();
	public static final Logger aLog = Logger.getLogger(FeedbackPage.class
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


	/**
	 * Writes into the caller's bundle instead of a new one, so the object the pager pages hold
	 * gains comments, feedback, write_date, partner_id and a draft state. A null bundle throws
	 * before any navigation. The analytics action is the feedback label, for example Long Route,
	 * and tracker failures are ignored.
	 */
	public static void startSubmitpage(Context context, String feedback, String comment, Bundle bundle)
	{
		bundle.putString("comments",comment);
		bundle.putString("feedback",feedback);
		bundle.putString("write_date", OEDate.getDate());

		bundle.putInt("partner_id", OEUser.current(context).getPartner_id());

		bundle.putString("state","draft");

		SubmitFeedbackPage submitfragment= new SubmitFeedbackPage();
		submitfragment.setArguments(bundle);
		new AppScope(context).main()
				.startChildFragment(submitfragment, null, true);
		try
		{
			if(MainActivity.mTracker!=null) {
				MainActivity.mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Feedback")
						.setAction(feedback)
						.build());
			}
		}catch(Exception e){}
	}


	private Bundle bundle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passed unchanged to FeedbackPageAdapter, whose constructor reads rating from it, so this
		// fragment needs arguments set.
		this.bundle = getArguments();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scope = new AppScope(getActivity());
		scope.main().setOnBackPressed(null);
		mView = inflater.inflate(R.layout.basepageviewer, container, false);
        scope.main().AllowQuickSearch(false, null);
		scope.main().getSupportActionBar().hide();
		ViewPager pager = (ViewPager) mView.findViewById(R.id.pager);
		FragmentManager fm = getChildFragmentManager();
		FeedbackPageAdapter pagerAdapter = new FeedbackPageAdapter(fm,bundle);
		pager.setAdapter(pagerAdapter);

		return mView;
	}

	@Override
	public int FetchColor() {
		return Color.parseColor("#00000000");
	}



}
