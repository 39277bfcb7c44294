/*
 * Collects a vehicle registration number in four parts (state, district, series, number) and hands
 * it to a HonkHomepage fragment as one space-separated string. Text watchers move focus forward as
 * each two-character part fills and force the series to upper case. Both the Next button and
 * Enter/Done in the number field lead to a single validation check before starting the homepage.
 * The drawer button opens the main activity's left navigation drawer.
 */
package com.renroza.bsafe.Honk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import com.renroza.bsafe.homepage.HonkHomepage;

public class HonkIdentifyVehicle extends Fragment {


    /**
     * Set from getActivity() in onCreateView, so it is only valid after the view is created; the
     * drawer click handler reads it.
     */
    private Context mContext;


    private EditText state;
    private EditText district;
    private EditText series;
    private EditText number;




    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is captured by the editor-action listener below, which looks up the
        // Next button through it.
        View v = inflater.inflate(R.layout.honk_identify_vehicle, container, false);
        mContext = getActivity();

        Button navigation_drawer=(Button)v.findViewById(R.id.navigation_drawer);



        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppScope(mContext).main().mDrawerLayout.openDrawer (Gravity.LEFT);

            }
        });


        state=(EditText)v.findViewById(R.id.vehicle_no_state);
        district=(EditText)v.findViewById(R.id.vehicle_no_district);
        series=(EditText)v.findViewById(R.id.vehicle_no_series);
        number=(EditText)v.findViewById(R.id.vehicle_no_number);


        // Enter/Done does not validate here; it simulates a click on Next, so both paths share one
        // rule set.
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Hardware keyboards deliver a KeyEvent, while soft keyboards usually pass a null
                // event with an action id, so both forms are checked.
                if ( (keyEvent!=null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {


                    //Send the details to main homepage, checked as the Next button checks them.
                    if (number.getText().toString().length()>0)
                    {
                       v.findViewById(R.id.btn_rickshaw_next).performClick();
                    }


                }
                // Returning false leaves the keyboard's default handling of the action in place.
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
                // After exactly two district characters, focus jumps to the series field; typing
                // "01" moves the cursor on without any tap.
                if (district.getText().length()==2)
                {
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
                // Guard against re-entry, since setText triggers this listener again
                if(!seriesFormatting){
                    // Set before setText, because setText fires onTextChanged again; the nested
                    // call sees true and returns at once instead of recursing.
                    seriesFormatting = true;
                    try{
                        series.setText(series.getText().toString().toUpperCase());
                        // Replacing the text resets the cursor, so it is moved back to the end to
                        // let typing continue naturally.
                        series.setSelection(series.getText().toString().length());
                    }catch(StringIndexOutOfBoundsException e){
                        e.printStackTrace();
                    }finally{
                        // Cleared in finally so that a caught exception cannot leave formatting
                        // disabled for every later keystroke.
                        seriesFormatting = false;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same auto-advance as the district field, moving to the number once the series
                // has two characters.
                if (series.getText().length()==2)
                {
                    number.requestFocus();
                }

            }
        });

        Button btn_next=(Button)v.findViewById(R.id.btn_rickshaw_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // State and district need exactly two characters, series and number at least one;
                // Enter/Done in the number field comes here too.
                Boolean valid = (state.getText().toString().length() == 2) && (district.getText().toString().length() == 2) && (series.getText().toString().length() > 0) && (number.getText().toString().length() > 0);

                // For example "KA", "01", "AB", "7" passes; "K", "01", "AB", "7" fails on the
                // state length and shows the alert instead.
                if (valid) {
                    //Send the details to main homepage.
                    starthonkhomepage();
                } else {
                    BaseFragment.ShowAlertDialog(getActivity(), "Invalid Registration", "Kindly Enter a valid registration number");

                }

            }
        });

        // Posted so the focus request runs after the view is attached and laid out; the state
        // field gets no auto-focus and starts empty unless filled in the layout.
        v.post(new Runnable() {
            @Override
            public void run() {
                district.requestFocus();
            }
        });

        return v;
    }

    /**
     * Shared re-entry flag for the series text watcher; it must start false or upper-casing would
     * never run.
     */
    Boolean seriesFormatting = false;

    public void starthonkhomepage() {
        HonkHomepage honkhomepage = new HonkHomepage();
        Bundle bundle = new Bundle();
        // Parts are joined with single spaces, so "KA", "01", "AB", "1234" becomes "KA 01 AB
        // 1234".
        bundle.putString("vehicle_no", state.getText().toString() + " " + district.getText().toString() + " " + series.getText().toString() + " " + number.getText().toString());
        honkhomepage.setArguments(bundle);
        // The homepage is opened as a child fragment of the main activity, with the number in its
        // arguments.
        new AppScope(getActivity()).main().startChildFragment(honkhomepage, null, false);
    }


}
