/*
 * Adapts the two-level crash map to an expandable list: groups are the outer keys and children are
 * the inner keys, both addressed by index with keyAt and valueAt. The map is held as passed, so
 * any change to it changes what the list shows.
 */
package com.bytedance.crashtrigger.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.heycan.R;

public class CrashTypeAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayMap<String, ArrayMap<String, Class>> crashTypes;

    public CrashTypeAdapter(Context context, ArrayMap<String, ArrayMap<String, Class>> crashTypes) {
        this.context = context;
        this.crashTypes = crashTypes;
    }

    @Override
    public int getGroupCount() {
        return crashTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return crashTypes.valueAt(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return crashTypes.keyAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return crashTypes.valueAt(groupPosition).keyAt(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; hasStableIds stays true only as long as the map is not changed
        // after the adapter is set.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so the same id appears under different groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused; otherwise the group row layout is inflated without a
        // parent.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.item_main_expandlv_parent, null);
        }
        String crashType = crashTypes.keyAt(groupPosition);
        TextView parentNameView = view.findViewById(R.id.parent_textview);
        parentNameView.setText(crashType);
        // Returns the TextView, not the inflated root; when it comes back as convertView,
        // findViewById still finds it because a view matches its own id.
        return parentNameView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.item_main_expandlv_children, null);
        }
        // The child label is the inner map's key at childPosition, the same entry that the
        // dialog's click handler turns into a class.
        String crashType = crashTypes.valueAt(groupPosition).keyAt(childPosition);
        TextView childrenNameView = view.findViewById(R.id.second_textview);
        childrenNameView.setText(crashType);
        return childrenNameView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
