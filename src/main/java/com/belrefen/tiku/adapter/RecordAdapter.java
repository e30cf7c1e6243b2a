/*
 * Shows practice records as an expandable list. Each PaperRecord is a group, and its child count
 * is the size of its details list. getChild returns the whole record, not a detail, so the child
 * row picks out its detail using the child position. Group and child rows both go through bind,
 * which inflates the given layout when nothing is recycled, casts it to AbsLinearLayout, and
 * passes the callback, the data and the position.
 */
package com.belrefen.tiku.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PaperRecord;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

/**
 * 练习记录适配器：组为试卷（ExamHistoryGroupItemView），子项为该卷的各次作答（ExamHistoryChildItemView，
 * 按位置读取记录里的明细，所以子项数据是记录本身）
 */
public class RecordAdapter extends BaseExpandableListAdapter {

	/**
	 * A null list gives zero groups.
	 */
	private List<PaperRecord> records;
	private UIEventListener callback;

	public RecordAdapter(List<PaperRecord> records) {
		this.records = records;
	}

	public void setCallback(UIEventListener callback) {
		this.callback = callback;
	}

	@Override
	public int getGroupCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<PaperRecord.PaperDetail> details = records.get(groupPosition).getDetails();
		// A record with null details has no children and cannot expand to show any.
		return details == null ? 0 : details.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return records.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The same record is returned for every child of a group; only childPosition, passed on by
		// getChildView, tells the rows apart.
		return records.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups, e.g. the first child of every group has id 0; hasStableIds
		// returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return bind(R.layout.tk_item_record_group, convertView, parent, getGroup(groupPosition), groupPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return bind(R.layout.tk_item_record_child, convertView, parent, getChild(groupPosition, childPosition), childPosition);
	}

	private View bind(int layoutId, View convertView, ViewGroup parent, Object data, int position) {
		// ExpandableListView recycles group views only as groups and child views only as children,
		// so a convertView here was inflated from the same layout. Both layouts must have an
		// AbsLinearLayout root for the cast to work.
		AbsLinearLayout view = (AbsLinearLayout) convertView;
		if (view == null) {
			view = (AbsLinearLayout) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		}
		// The callback is reapplied on every bind, so recycled rows pick up a callback set after
		// they were created.
		view.setUIEventListener(callback);
		view.setData(data, position);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
