/*
 * Builds a static screen that shows the app's installed version name and opens the navigation
 * drawer from its button. It keeps no state, and it has no table or drawer entries of its own.
 */
package com.renroza.bsafe.about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

/**
 * The app's name, installed version and purpose.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scope.main().setOnBackPressed(null);
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // The drawer button sits inside this layout, so its listener is set again on each inflate.
        view.findViewById(R.id.navigation_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scope.main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // The version is read from the package manager each time the view is created. If the
        // package is not found, the exception is ignored and the text keeps what the layout gives
        // it.
        try {
            ((TextView) view.findViewById(R.id.about_version)).setText("Version " + getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return view;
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
        return "About Us";
    }
}
