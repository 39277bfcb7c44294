/*
 * A single complaint page for driver behaviour inside the feedback pager. onCreate keeps the
 * fragment's arguments, which FeedbackPageAdapter sets to the bundle shared by all its pages. The
 * view offers drawer, call and submit buttons. Submitting hands that bundle to
 * FeedbackPage.startSubmitpage with the fixed labels Behaviour and Bad Behaviour.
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

public class BehaviourFeedback extends Fragment {

    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the fragment was created without arguments. In that case the submit
        // click fails inside startSubmitpage, which writes straight into the bundle.
        bundle= getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.behaviour_feedback, container, false);

        Button navigation_drawer =(Button)v.findViewById(R.id.navigation_drawer);
        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppScope(getActivity()).main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        Button btn_call= (Button)v.findViewById(R.id.btn_call_feedback);
        Button btn_submit= (Button)v.findViewById(R.id.btn_submit_feedback);

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneCall.performbSafeCall(getActivity());
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackPage.startSubmitpage(getActivity(),"Behaviour","Bad Behaviour",bundle);
            }
        });

        return v;
    }
}
