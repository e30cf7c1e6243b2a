/*
 * Base expandable-list adapter in which every group row and child row is an AbsRelativeLayout
 * inflated from one of the two layout ids given at construction. Group rows take their data from
 * the list passed to setGroups, and child rows take theirs from the subclass's getChild. Each row
 * receives its data and position through setData, plus the shared UIEventListener if one was set.
 * The group count is zero until setGroups gives a non-null list.
 */
package com.belrefen.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;

import java.util.List;

/**
 * ListView Group适配器
 *
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {

	private int layoutResIdChild, layoutResIdGroup;

	private UIEventListener listener;

	public BaseExpandableAdapter(int resLayoutGroup, int resLayoutChild) {
		layoutResIdGroup = resLayoutGroup;
		layoutResIdChild = resLayoutChild;
	}

	public final void setListener(UIEventListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("rawtypes")
	private List groups;

	public final void setGroups(@SuppressWarnings("rawtypes") List objects) {
		groups = objects;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A given convertView is reused as it is, and only a null one leads to a fresh inflate.
		// The cast requires the child layout's root to be an AbsRelativeLayout, or a
		// ClassCastException follows.
		AbsRelativeLayout childView = (AbsRelativeLayout) convertView;
		if (childView == null) {
			childView = (AbsRelativeLayout) LayoutInflater.from(parent.getContext()).inflate(layoutResIdChild, parent, false);
		}

		Object child = getChild(groupPosition, childPosition);
		childView.setData(child, childPosition);
		// The listener is attached only when one is set, so with none set a reused row keeps
		// whatever listener it already had.
		if (null != listener) {
			childView.setUIEventListener(listener);
		}
		return childView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		AbsRelativeLayout groupView = (AbsRelativeLayout) convertView;
		if (groupView == null) {
			groupView = (AbsRelativeLayout) LayoutInflater.from(parent.getContext()).inflate(layoutResIdGroup, parent, false);
		}
		// Reads groups with no null guard, unlike getGroupCount.
		Object object = groups.get(groupPosition);
		groupView.setData(object, groupPosition);
		if (null != listener) {
			groupView.setUIEventListener(listener);
		}
		return groupView;
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so an id carries no identity
		// across data changes.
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

}
