package com.renroza.bsafe.util.drawer;

/**
 * Call back for drawer items and tags
 */
public interface DrawerListener {
    /**
     * Interface used to update drawer items and drawer tags based on specific tag
     * Like When any row select we want to reflect the things on drawer item then
     * This method should be called when user select row from List
     *
     * @param tag
     */
    void refreshDrawer(String tag);
}
