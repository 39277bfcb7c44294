/*
 * Fragment screen that files a 'Refusal' feedback with the fixed text 'Refused to go to
 * destination'. It keeps its creation arguments and wires three buttons. The drawer button opens
 * the main activity's left drawer, the call button goes through PhoneCall, and submit forwards
 * category, text and arguments to FeedbackPage.startSubmitpage.
 */
package com.renroza.bsafe.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.util.PhoneCall;

public class RefusalFeedback extends Fragment {
private Bundle bundle;
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved in onCreate because the submit listener runs after onCreateView returns and needs
		// it; null when no arguments were supplied.
		bundle = getArguments();
	}
@Nullable
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.refusal_feedback, container, false);
	
	Button navigation_drawer = (Button) v.findViewById(R.id.navigation_drawer);
	navigation_drawer.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			new AppScope(getActivity()).main().mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	});
	
	 Button btn_call = (Button) v.findViewById(R.id.btn_call_feedback);
	 Button btn_submit = (Button) v.findViewById(R.id.btn_submit_feedback);
	 btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhoneCall.performbSafeCall(getActivity());
			}
		});
	 btn_submit.setOnClickListener(new View.OnClickListener() {
		 @Override
				public void onClick(View view) {
					FeedbackPage.startSubmitpage(getActivity(), "Refusal", "Refused to go to destination",bundle);
				}
	 });
	return v;
}

}
