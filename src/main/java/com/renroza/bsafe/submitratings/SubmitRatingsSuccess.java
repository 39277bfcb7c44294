/*
 * Shows the confirmation screen after a rating upload succeeds, greeting the current user by name
 * and sending an analytics event. In onCreate it registers a back handler on the main activity
 * that asks for confirmation before finishing the activity. The finish button instead opens
 * HomePage.
 */
package com.renroza.bsafe.submitratings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.google.android.gms.analytics.HitBuilders;

public class SubmitRatingsSuccess extends Fragment{

    private Bundle bundle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();

        // Registered when the fragment is created, so the confirmation applies as soon as this
        // screen is reached.
        new AppScope(getActivity()).main().setOnBackPressed(new OnBackButtonPressedListener() {
            @Override
            public boolean onBackPressed() {
                // The dialog can be cancelled; the given click listener is the one path here that
                // finishes the activity.
                BaseFragment.ShowCancellableAlertDialog(getActivity(), "Exit bSAFE", "Are you sure you want to exit?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new AppScope(getActivity()).main().finish();
                    }
                });
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.submit_ratings_success,container,false);

        try {
            // The event is sent only when the tracker exists, and any error while sending is
            // swallowed so the screen still renders.
            if (MainActivity.mTracker != null) {
                MainActivity.mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Feedback")
                        .setAction("Success")
                        .build());
            }
        }catch(Exception ex){}

        Button btn_finish = (Button) v.findViewById(R.id.btn_finish_feedback);
        TextView username = (TextView)v.findViewById(R.id.submit_success_name);
        // The username gets an exclamation mark appended; a username abc is shown as abc!.
        username.setText(OEUser.current(getActivity()).getUsername()+"!");
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the confirmation screen by making HomePage the main fragment.
                new AppScope(getActivity()).main().startMainFragment(new HomePage(), false);
            }
        });

        return v;
    }
}
