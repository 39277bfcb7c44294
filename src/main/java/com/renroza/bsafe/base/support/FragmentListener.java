package com.renroza.bsafe.base.support;

import android.support.v4.app.Fragment;

/**
 * Implemented by the activity that hosts the app's fragments.
 */
public interface FragmentListener {

    void startMainFragment(Fragment fragment, boolean addToBackState);

    void startDetailFragment(Fragment fragment, int id);

    void restart();
}
