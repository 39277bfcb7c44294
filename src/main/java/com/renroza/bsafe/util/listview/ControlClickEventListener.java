package com.renroza.bsafe.util.listview;

import android.view.View;

/**
 * ControlViewClickEvent
 * <p>
 * It's a call-back interface used for getting call back on click event of
 * controls used inside row view.
 */
public interface ControlClickEventListener {
    /**
     * Click event for controls
     *
     * @param position
     * @param row
     * @param view
     * @return OEListViewRow
     */
    public OEListViewRow controlClicked(int position, OEListViewRow row,
                                                   View view);
}
