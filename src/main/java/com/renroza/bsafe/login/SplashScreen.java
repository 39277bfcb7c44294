/*
 * Fragment that shows the splash layout while the app loads, with the login title and the
 * android_blue_light action bar colour. It supplies no menu, database helper or drawer items.
 * Errors while inflating the view or setting up the action bar are logged, and whatever view was
 * inflated, possibly null, is returned.
 */
package com.renroza.bsafe.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

import org.apache.log4j.Logger;

public class SplashScreen extends BaseFragment {
    public static final Logger aLog = Logger.getLogger(SplashScreen.class);
    private FragmentActivity context;
    private View rootView;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        context = getActivity();
        scope = new AppScope(this);
        try {


            rootView = inflater.inflate(R.layout.splashscreen, container, false);
            getActivity().setTitle(R.string.label_login);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable
                    (new ColorDrawable(FetchColor()));
            // This overrides the earlier setHasOptionsMenu(true), so the fragment ends up with no
            // options menu.
            setHasOptionsMenu(false);


        } catch (Exception ex) {
            aLog.error(ex);
        }
        return rootView;
    }

    @Override
    public int FetchColor() {
        // Read by onCreateView for the action bar background.
        return getResources().getColor(R.color.android_blue_light);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view so the destroyed layout is not retained.
        rootView = null;
    }

    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public String setFragmentTitle() {
        // Title reported to the base fragment while loading.
        return "Loading";
    }
}
