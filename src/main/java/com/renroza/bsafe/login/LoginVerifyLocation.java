/*
 * Shows a step that asks for state and city. It adds both to the argument Bundle it received and
 * pushes LoginEnterPhone with that same Bundle, so every earlier key goes along too. Like the
 * phone step, it hides the action bar, turns off quick search and removes the custom back handler.
 */
package com.renroza.bsafe.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.homepage.HomeDB;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

/**
 * @package com.renroza.bsafe.login
 * @file LoginVerifyLocation.java
 */

public class LoginVerifyLocation extends BaseFragment{

	public static final String TAG = LoginVerifyLocation .class.getSimpleName();
	private View mView;
	private EditText edtstate;
	private EditText edtcity;

	private Bundle bundle;


	public int FetchColor() {
		return getResources().getColor(R.color.android_blue);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		scope = new AppScope(getActivity());
		scope.main().setOnBackPressed(null);
		mView = inflater.inflate(R.layout.login_verify_location, container, false);
		scope.main().getSupportActionBar().hide();
		scope.main().AllowQuickSearch(false, null);
		// Kept so startlogintype can add to the Bundle passed in instead of making a new one.
		bundle = getArguments();
		edtstate = (EditText)mView.findViewById(R.id.edt_state);
		edtcity = (EditText)mView.findViewById(R.id.edt_city);
		Button addbutton = (Button) mView.findViewById(R.id.btn_verifylocation);

		addbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 startlogintype();

			}
		});

		return mView;
	}
	/**
	 * Stores "state" and "city" exactly as typed, empty values included; it needs this fragment to
	 * have been given arguments, since the Bundle is written to directly.
	 */
	public void startlogintype() {
		LoginEnterPhone loginFragment;
		loginFragment = new LoginEnterPhone();
		bundle.putString("state", edtstate.getText().toString());
		bundle.putString("city",edtcity.getText().toString());
		loginFragment.setArguments(bundle);
		scope.main().startChildFragment(loginFragment,null, true);
		}

	@Override
	public void raiseSyncFinish(Context context, Intent intent) {
		super.raiseSyncFinish(context, intent);
	}

	/**
	 * No sync work on this screen.
	 */
	@Override
	public void requestSync() {

	}

	/**
	 * Gives the framework a HomeDB for this screen, as the phone step does.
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
