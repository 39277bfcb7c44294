/*
 * Lets the user rate a ride with stars, then routes on by score. The rating listener swaps the
 * picture and the description text, and picks which button shows: submit above 3, next at 3 or
 * below. Next, or a tap on the picture, stores rating, description and type in the fragment's
 * arguments and opens FeedbackPage. Submit stores the same fields and goes straight to
 * FeedbackPage.startSubmitpage.
 */
package com.renroza.bsafe.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.homepage.HomeDB;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

public class FeedbackStartPage extends BaseFragment {


	public static final String TAG = FeedbackStartPage.class.getSimpleName();
	private Bundle bundle;


	private View mView;
	private ImageView feedbackimage;
	private RatingBar ratingbar;
	private TextView feedbackdesc;


    @Override
	public int FetchColor() {
		return getResources().getColor(R.color.android_blue);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scope = new AppScope(getActivity());
		scope.main().setOnBackPressed(null);
		mView = inflater.inflate(R.layout.feedbackhomepage, container, false);
		scope.main().getSupportActionBar().hide();
        scope.main().AllowQuickSearch(false, null);
		feedbackimage=(ImageView)mView.findViewById(R.id.feedbackhompage_feedbackimage);
		feedbackdesc =(TextView)mView.findViewById(R.id.rating_description);
		// These arguments are later written to in place, so this page needs them set. Without
		// arguments both actions fail on a null bundle.
		this.bundle=getArguments();
		feedbackimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startfeedbackpicker();
			}
		});
		ratingbar =(RatingBar)mView.findViewById(R.id.feedback_star_rating);
		final Button next =(Button)mView.findViewById(R.id.btn_next_feedbackhomepage);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startfeedbackpicker();
			}
		});
		final Button submit =(Button)mView.findViewById(R.id.btn_submit_feedbackhomepage);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startSubmitAction();
			}
		});
	   ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
		   @Override
		   public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				// good ratings submit directly, bad ones go on to pick a complaint
				if(rating>3) {
					feedbackimage.setImageResource(R.drawable.good_feedback_image);
					submit.setVisibility(View.VISIBLE);
					next.setVisibility(View.GONE);
				}
				else
				{
					feedbackimage.setImageResource(R.drawable.bad_feedback_image);
					submit.setVisibility(View.GONE);
					next.setVisibility(View.VISIBLE);
				}

			   // The rating is truncated to an int, so 4.0 shows No Complaints. A rating of 0
			   // matches no case and leaves the previous text in place.
			   switch((int)rating)
			   {

				   case 1:
					   feedbackdesc.setText("The worst ride of my life !!");
					   break;
				   case 2:
					   feedbackdesc.setText("Unacceptable !!");
					   break;
				   case 3:
					   feedbackdesc.setText("Room for improvement");
					   break;
				   case 4:
					   feedbackdesc.setText("No Complaints");
					   break;
				   case 5:
					   feedbackdesc.setText("Excellent");
					   break;
			   }
		   }
	   });

		return mView;
	}
	public void startfeedbackpicker()
	{

		FeedbackPage feedbackPage = new FeedbackPage();
		// This int decides FeedbackPage's pages: for example, 2 gives the six complaint pages and
		// 5 gives the single other page.
		bundle.putInt("rating",(int)ratingbar.getRating());
		bundle.putString("comments", feedbackdesc.getText().toString());
		// Uses the same above-3 cut as the rating listener, so type agrees with the picture and
		// button the user sees.
		if(ratingbar.getRating()>3) {
			bundle.putString("type", "complement");
		}
		else
		{
			bundle.putString("type", "complaint");
		}
		feedbackPage.setArguments(bundle);
		// FeedbackPage is opened as a child with the modified bundle, which it passes on to its
		// adapter.
		scope.main().startChildFragment(feedbackPage, null, true);


	}

	public void startSubmitAction()
	{

		bundle.putInt("rating",(int)ratingbar.getRating());
		bundle.putString("comments", feedbackdesc.getText().toString());
		if(ratingbar.getRating()>3) {
			bundle.putString("type", "complement");
		}
		else
		{
			bundle.putString("type", "complaint");
		}
		// The description text is passed as both the feedback label and the comment.
		// startSubmitpage then rewrites comments with it and adds the remaining submission fields
		// before opening SubmitFeedbackPage.
		FeedbackPage.startSubmitpage(getActivity(),feedbackdesc.getText().toString(),feedbackdesc.getText().toString(),bundle);

	}


	@Override
	public void requestSync() {

	}

	@Override
	public void raiseSyncFinish(Context context, Intent intent) {
		super.raiseSyncFinish(context, intent);

	}

	@Override
	public Object databaseHelper(Context context) {
		return new HomeDB(getActivity());
	}

	@Override
	public List<DrawerItem> drawerMenus(Context context) {
		return null;
	}

	@Override
	public String setFragmentTitle() {
		return "Home";
	}

}
