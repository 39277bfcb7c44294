package com.renroza.bsafe.util.listview;

import android.view.View;

/**
 * BooleanColumnCallBack
 * <p>
 * Callback interface used for updating the checkbox values.
 */
public interface BooleanColumnCallback {

    /**
     * Interface method used to updated the checkbox(Boolean) values.
     *
     * @param row  OEListViewRow
     * @param view View
     * @return OEListViewRow
     */
    OEListViewRow updateFlagValues(OEListViewRow row, View view);
}
