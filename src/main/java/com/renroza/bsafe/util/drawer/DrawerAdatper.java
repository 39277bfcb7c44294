/*
 * Renders the navigation drawer list in two view types. Group titles, meaning items with no
 * fragment instance, show as disabled header rows, and entries show as rows with icon, title and
 * counter badge. The adapter and the caller hold the same list object, so updateDrawerItem's set
 * changes what getItem returns, and notifyDataSetChanged redraws the rows.
 */
package com.renroza.bsafe.util.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.bsafe.R;

import java.util.List;

/**
 * Drawer list adapter: entries use the item layout, group titles the group layout.
 */
public class DrawerAdatper extends ArrayAdapter<DrawerItem> {

    private int mItemLayout;
    private int mGroupLayout;
    private List<DrawerItem> mItems;

    public DrawerAdatper(Context context, int itemLayout, int groupLayout, List<DrawerItem> items) {
        // ArrayAdapter keeps this list rather than copying it, which is why mItems and getItem see
        // the same entries.
        super(context, itemLayout, items);
        mItemLayout = itemLayout;
        mGroupLayout = groupLayout;
        mItems = items;
    }

    /**
     * Replaces the entry at position; the list is shared with the caller, so it sees the change.
     */
    public void updateDrawerItem(int position, DrawerItem item) {
        mItems.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // With two types, ListView recycles title rows and entry rows separately, so
        // getItemViewType must only return 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isGroupTitle() ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Titles are disabled, so the list gives them no click and no selection highlight.
        return !getItem(position).isGroupTitle();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = getItem(position);
        View v = convertView;
        if (item.isGroupTitle()) {
            // The convertView reaching this branch comes from the group-title type, so it already
            // has the group layout when not null.
            if (v == null)
                v = LayoutInflater.from(getContext()).inflate(mGroupLayout, parent, false);
            ((TextView) v.findViewById(R.id.drawer_group_title)).setText(item.getTitle());
            return v;
        }
        if (v == null)
            v = LayoutInflater.from(getContext()).inflate(mItemLayout, parent, false);
        ((TextView) v.findViewById(R.id.drawer_item_title)).setText(item.getTitle());
        ((ImageView) v.findViewById(R.id.drawer_item_icon)).setImageResource(item.getIcon());
        TextView counter = (TextView) v.findViewById(R.id.drawer_item_counter);
        // The counter shows only when there are pending updates.
        counter.setVisibility(item.getCounter() > 0 ? View.VISIBLE : View.GONE);
        // The text is set even while hidden, so a reused row never carries the previous entry's
        // count when it shows again.
        counter.setText(String.valueOf(item.getCounter()));
        return v;
    }
}
