/*
 * Feeds an expandable list from a list of question strings and a map from each question to its
 * answer strings. Group calls index the list directly, and child calls first look up that question
 * in the map, then index its answers. Both row kinds go through row(), which inflates a platform
 * layout only when no view is handed back for reuse and otherwise just resets the text of its
 * text1 view. The list and map are kept as given, so later changes to them show up after the list
 * is notified.
 */
package com.renroza.bsafe.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Questions as groups, each expanding to its answers (children keyed by question text).
 */
public class FaqAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<String> mHeaders;
    private HashMap<String, List<String>> mChildren;

    public FaqAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        mContext = context;
        mHeaders = headers;
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question in mHeaders needs a key in mChildren, because a missing key makes get
        // return null and size() throw a NullPointerException.
        return mChildren.get(mHeaders.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mHeaders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(mHeaders.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private View row(int layout, String text, View convertView, ViewGroup parent) {
        // A view handed back for reuse keeps the layout it was inflated with and only gets new
        // text, so each layout passed in must have a text1 TextView.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }
}
