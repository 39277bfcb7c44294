package com.renroza.bsafe.util.listview;

/**
 * One row of a list view, passed to the list callbacks of this package.
 */
public class OEListViewRow {
}
