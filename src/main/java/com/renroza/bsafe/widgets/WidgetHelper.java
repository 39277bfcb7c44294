package com.renroza.bsafe.widgets;

/**
 * WidgetHelper
 * <p>
 * Helper class which has all constants to provide data from where widget has launched.
 */
public class WidgetHelper {
    /**
     * The package prefix keeps these intent extra keys distinct from other extras.
     */
    public final static String EXTRA_WIDGET_DATA_VALUE = "com.renroza.bsafe.widgets.EXTRA_WIDGET_DATA_VALUE";
    public final static String EXTRA_WIDGET_ITEM_KEY = "com.renroza.bsafe.widgets.EXTRA_WIDGET_ITEM_KEY";
}
