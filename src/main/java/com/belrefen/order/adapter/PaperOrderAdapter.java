/*
 * Feeds an ExpandableListView with a two-level order list: each PaperOrder in the given list is a
 * group row, and the PaperSubOrder entries from its getPapers() are that group's child rows. Both
 * levels inflate the same item layout and cast it to PaperOrderItem, which receives the listener
 * and the data for its row on every bind. The adapter keeps a reference to the list it was given,
 * so new data means building a new adapter.
 */
package com.belrefen.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.order.bean.PaperOrder;
import com.belrefen.order.bean.PaperSubOrder;
import com.belrefen.order.view.PaperOrderItem;
import com.belrefen.util.ui.swipe.ActionListener;
import com.ixberix.tiku.cfa.R;

import java.util.List;

public class PaperOrderAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<PaperOrder> groups;
	/**
	 * Given to every bound row view, group and child alike.
	 */
	private ActionListener listener;

	public PaperOrderAdapter(Context context, List<PaperOrder> groups,
			ActionListener listener) {
		inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups, so the list shows empty instead of failing.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groups != null && groups.size() >= groupPosition) {
			List<PaperSubOrder> subs = groups.get(groupPosition).getPapers();
			// A group whose paper list is null has no children.
			return subs == null ? 0 : subs.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groups != null && groups.size() >= groupPosition) {
			return groups.get(groupPosition);
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groups != null && groups.size() >= groupPosition) {
			List<PaperSubOrder> subs = groups.get(groupPosition).getPapers();
			return subs == null ? null : (subs.get(childPosition));
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id. For example, group 2, child 3 gives 20003. Ids stay
		// distinct while a group has fewer than 10000 children.
		return groupPosition * 10000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from positions, so the list is told they do not survive data changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.od_pager_order_item,
					parent, false);
		}
		// The layout's root must be a PaperOrderItem, or this cast fails.
		PaperOrderItem item = (PaperOrderItem) convertView;
		item.setViewEventListener(listener);
		item.setData(groups.get(groupPosition), groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.od_pager_order_item,
					parent, false);
		}
		PaperOrderItem item = (PaperOrderItem) convertView;
		item.setViewEventListener(listener);
		List<PaperSubOrder> subs = groups.get(groupPosition).getPapers();
		// A child row is given its position within its group, not across the whole list.
		item.setData(subs.get(childPosition), childPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows never take list selection or item clicks.
		return false;
	}

}
