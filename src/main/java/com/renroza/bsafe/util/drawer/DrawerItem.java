package com.renroza.bsafe.util.drawer;

import android.widget.AdapterView;

/**
 * One entry of the navigation drawer. An entry without a fragment instance is a group title.
 */
public class DrawerItem {

    private String key;
    private String title;
    private int counter;
    private String tagColor;
    private int icon;
    private Object fragmentInstance;

    public DrawerItem(String key, String title, int counter, int icon, Object fragmentInstance) {
        this(key, title, counter, null, icon, fragmentInstance);
    }

    public DrawerItem(String key, String title, int counter, String tagColor, int icon,
                      Object fragmentInstance) {
        this.key = key;
        this.title = title;
        this.counter = counter;
        this.tagColor = tagColor;
        this.icon = icon;
        this.fragmentInstance = fragmentInstance;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Colour string for Color.parseColor, or null for none.
     */
    public String getTagColor() {
        return tagColor;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isGroupTitle() {
        return fragmentInstance == null;
    }

    /**
     * The Fragment (or Intent) opened when the entry is tapped.
     */
    public Object getFragmentInstace() {
        return fragmentInstance;
    }

    /**
     * Listener for taps on drawer entries.
     */
    public interface DrawerItemClickListener extends AdapterView.OnItemClickListener {
    }
}
