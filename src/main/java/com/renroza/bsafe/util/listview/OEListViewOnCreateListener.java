package com.renroza.bsafe.util.listview;

import android.view.View;

/**
 * It's a listener used for giving custom view to ListView
 */
public interface OEListViewOnCreateListener {
    /**
     * It's a listener used for giving custom view to ListView
     *
     * @param position
     * @param v
     * @param row
     * @return
     */
    public View listViewOnCreateListener(int position, View v,
                                         OEListViewRow row);
}
