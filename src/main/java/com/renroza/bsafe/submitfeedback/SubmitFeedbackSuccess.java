/*
 * Confirmation fragment opened after feedback is uploaded or saved locally. It shows the thank-you
 * block with the current user's name and sends a "Success" analytics event if a tracker exists.
 * The finish button and back both open HomePage, and the suggestion button opens the app's Play
 * Store listing through an ACTION_VIEW intent.
 */
package com.renroza.bsafe.submitfeedback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.google.android.gms.analytics.HitBuilders;

public class SubmitFeedbackSuccess extends Fragment {

	private Bundle bundle;
	LinearLayout ll_thankyou;
	Dialog suggestionDialog;
	Button btn_submitsugg;
	EditText txtsuggestion;
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bundle = getArguments();
		mContext = getActivity();
		// Registered in onCreate so that back from this screen goes to HomePage rather than
		// returning to the loading or failure screen.
		new AppScope(getActivity()).main().setOnBackPressed(new OnBackButtonPressedListener() {

			@Override
			public boolean onBackPressed() {
				new AppScope(getActivity()).main().startMainFragment(new HomePage(), false);
				return false;
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.submit_success, container, false);
		ll_thankyou = (LinearLayout) v.findViewById(R.id.ll_thankyou);
		// Made visible here whatever its visibility in the layout.
		ll_thankyou.setVisibility(View.VISIBLE);
		try {
			// Null tracker is skipped and send errors are swallowed so the screen still appears.
			if (MainActivity.mTracker != null) {
				MainActivity.mTracker.send(new HitBuilders.EventBuilder().setCategory("Feedback").setAction("Success").build());
			}
		} catch (Exception e) {}
		Button btn_finish = (Button) v.findViewById(R.id.btn_finish_feedback);
		btn_submitsugg = (Button) v.findViewById(R.id.btn_send_suggestion);
		btn_submitsugg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renroza.bsafe"));
				startActivity(browserIntent);
			}
		});
		TextView username = (TextView) v.findViewById(R.id.submit_success_name);
		// Username is shown with "!" appended; a username of demo displays as "demo!".
		username.setText(OEUser.current(getActivity()).getUsername() + "!");
		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same destination as the back handler, so both exits leave the feedback flow for
				// HomePage.
				new AppScope(getActivity()).main().startMainFragment(new HomePage(), false);
			}
		});
		return v;
	}
}
