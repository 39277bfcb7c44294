/*
 * Collects a vehicle registration in four text fields (state, district, series, number) and, once
 * it passes a length check, opens FeedbackPage for a bus complaint. Focus starts on the district
 * field and jumps to series and then number as each reaches two characters; the state field takes
 * no part in this chain. Finishing the number field from the keyboard clicks the same Next button
 * as a tap, so both paths share one validation and one hand-off in startfeedbackhomepage.
 */
package com.renroza.bsafe.homepage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.feedback.FeedbackPage;

public class BusHomepage extends Fragment
{

    /**
     * The four registration parts; onCreateView must bind them before any listener or
     * startfeedbackhomepage reads them.
     */
    private EditText state, district, series, number;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.bus_homepage, container, false);
        // Kept for startfeedbackhomepage, which builds an AppScope from it when Next succeeds.
        mContext = getActivity();


        state = (EditText) v.findViewById(R.id.vehicle_no_state);
        district = (EditText) v.findViewById(R.id.vehicle_no_district);
        series = (EditText) v.findViewById(R.id.vehicle_no_series);
        number = (EditText) v.findViewById(R.id.vehicle_no_number);

        number.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Matches an Enter key event (keyEvent non-null) or the IME Done action, for which
                // keyEvent may be null.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    // A non-empty number goes through the Next button, which checks the whole
                    // registration.
                    if (number.getText().toString().length() > 0)
                        v.findViewById(R.id.btn_bus_next).performClick();
                }
                // Returning false leaves the event unconsumed, so the keyboard's own handling of
                // the action still runs.
                return false;
            }
        });

        district.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; whenever the district holds exactly two characters, e.g.
                // after typing the second digit of "12", focus moves on to series.
                if (district.getText().length() == 2) {
                    series.requestFocus();
                }
            }
        });
        series.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (series.getText().length() == 2) {
                    number.requestFocus();
                }
            }
        });


        Button btn_next = (Button) v.findViewById(R.id.btn_bus_next);
        btn_next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                int valid = 0;
                // State and district must each be exactly two characters, while series and number
                // need only be non-empty; "AB", "12", "CD", "3456" passes, while a one-letter
                // state or an empty series shows the alert.
                if (state.getText().toString().length() == 2 && district.getText().toString().length() == 2 && series.getText().toString().length() > 0 && number.getText().toString().length() > 0)
                {
                    valid = 1;

                }

                if (valid == 1)
                    startfeedbackhomepage();
                else
                    BaseFragment.ShowAlertDialog(getActivity(), "Invalid Registration", "Kindly Enter a valid registration number");
            }
        });



        // Posted to the view's queue so the focus request runs after the view is attached, not
        // during inflation.
        v.post(new Runnable() {@Override public void run() {
            district.requestFocus();
        }});

        return v;
    }

    public void startfeedbackhomepage()
    {
        FeedbackPage feedbackPage = new FeedbackPage();
        Bundle bundle = new Bundle();
        bundle.putString("vehicle_type", "bus");
        // Joins the parts with hyphens, e.g. "AB-12-CD-3456"; the text is taken as typed, with no
        // trimming or case change.
        bundle.putString("vehicle_no", state.getText().toString() + "-" + district.getText().toString() + "-" + series.getText().toString() + "-" + number.getText().toString());
        bundle.putInt("rating",0);
        bundle.putString("comments", "Feedback");
        bundle.putString("type", "complaint");

        feedbackPage.setArguments(bundle);
        // FeedbackPage also receives fixed defaults: rating 0, comments "Feedback" and type
        // "complaint".
        new AppScope(mContext).main().startChildFragment(feedbackPage, null, true);
    }

}
