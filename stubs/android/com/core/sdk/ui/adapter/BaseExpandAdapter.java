// Stands in for the maker's core SDK class com.core.sdk.ui.adapter.BaseExpandAdapter.
package com.core.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import viewholder.BaseViewHolder;

/**
 * An expandable list adapter: group rows hold an ItemGroup whose children are the child rows.
 * One layout for groups and one for children; holders bind the rows.
 */
public abstract class BaseExpandAdapter<G extends ItemGroup<C, CS>, GS, C, CS> extends BaseExpandableListAdapter {

    protected Context mContext;

    private final List<ListItem<G, GS>> groups = new ArrayList<ListItem<G, GS>>();

    private int groupLayout;

    private int childLayout;

    private boolean typesReady;

    public BaseExpandAdapter(Context context) {
        this.mContext = context;
    }

    protected abstract void onInitGroupViewType();

    protected abstract void onInitChildViewType();

    protected abstract BaseViewHolder<G, GS> onCreateGroupViewHolder(View convertView, Context context);

    protected abstract BaseViewHolder<C, CS> onCreateChildViewHolder(View convertView, Context context);

    protected abstract void onDestory();

    protected void addGroupViewType(int layoutId) {
        groupLayout = layoutId;
    }

    protected void addChildViewType(int layoutId) {
        childLayout = layoutId;
    }

    private void ensureTypes() {
        if (!typesReady) {
            typesReady = true;
            onInitGroupViewType();
            onInitChildViewType();
        }
    }

    public ListItem<G, GS> addItemGroup(G group, GS state) {
        return addItemGroup(group, state, null);
    }

    public ListItem<G, GS> addItemGroup(G group, GS state, OnAdapterItemStateChangeListener<G, GS> listener) {
        ListItem<G, GS> item = new ListItem<G, GS>(group, state, listener);
        groups.add(item);
        return item;
    }

    public void clearItems() {
        groups.clear();
    }

    public void destory() {
        onDestory();
        groups.clear();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getData().getChildCount();
    }

    @Override
    public ListItem<G, GS> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ListItem<C, CS> getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getData().getItemChild(childPosition);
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ensureTypes();
        BaseViewHolder<G, GS> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(groupLayout, parent, false);
            holder = onCreateGroupViewHolder(convertView, mContext);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder<G, GS>) convertView.getTag();
        }
        holder.bind(getGroup(groupPosition), groupPosition, -1);
        return convertView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ensureTypes();
        BaseViewHolder<C, CS> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(childLayout, parent, false);
            holder = onCreateChildViewHolder(convertView, mContext);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder<C, CS>) convertView.getTag();
        }
        holder.bind(getChild(groupPosition, childPosition), groupPosition, childPosition);
        return convertView;
    }
}
