/*
 * Shows the phone-number step of login. It takes the argument Bundle passed in by Login or
 * LoginVerifyLocation, adds the typed number under "phone", and pushes LoginVerifyPhone with that
 * same Bundle. The action bar and quick search are turned off while it shows.
 */
package com.renroza.bsafe.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.homepage.HomeDB;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

/**
 * @package com.renroza.bsafe.login
 * @file LoginEnterPhone.java
 */

public class LoginEnterPhone extends BaseFragment{

	public static final String TAG = LoginEnterPhone.class.getSimpleName();
	private EditText edtnumber;
	private View mView;
	private Bundle bundle;


	public int FetchColor() {
		return getResources().getColor(R.color.android_blue);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scope = new AppScope(getActivity());
		// Replaces the back handler Login set up, which closed the activity.
		scope.main().setOnBackPressed(null);
		mView = inflater.inflate(R.layout.login_enter_phone, container, false);
		scope.main().getSupportActionBar().hide();
		scope.main().AllowQuickSearch(false, null);
		// The Bundle is kept and changed in place later, so the next fragment gets every earlier
		// key plus "phone".
		bundle = getArguments();
		edtnumber = (EditText)mView.findViewById(R.id.edtphonenumber);
		Button addbutton = (Button) mView.findViewById(R.id.btn_add_phone_number);

		addbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPhoneEntry();
			}
		});

		// Enter and Done act like the add button; returning false keeps the editor's default
		// handling.
		edtnumber.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					onPhoneEntry();
				}
				return false;
			}
		});
		return mView;
	}

	public void onPhoneEntry() {
			startverifypage();
	}

	// Go To Login Verify Phone
	public void startverifypage() {
		LoginVerifyPhone newfragment= new LoginVerifyPhone();
		bundle.putString("phone",edtnumber.getText().toString());
		newfragment.setArguments(bundle);
		scope.main().startChildFragment(newfragment, null, true);
	}


	@Override
	public void raiseSyncFinish(Context context, Intent intent) {
		super.raiseSyncFinish(context, intent);
	}

	/**
	 * Nothing to sync on this screen.
	 */
	@Override
	public void requestSync() {

	}

	/**
	 * Gives the framework a HomeDB built on the current activity.
	 */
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
