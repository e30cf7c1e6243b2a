/*
 * Serves two widgets from one object. As a flat ListAdapter it shows the categories given to the
 * constructor, each row a CatItemView inflated from tk_item_cat. As an expandable adapter it shows
 * the chapter tree passed to setChapters: groups are the top-level PathNodes and children are
 * their getChildren entries, all drawn as ChapterItemView from tk_item_chapter. The two data sets
 * live in separate fields and never affect each other. Each chapter row gets whatever listener is
 * current when it is bound.
 */
package com.belrefen.tiku.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Category;
import com.belrefen.tiku.model.PathNode;
import com.belrefen.tiku.view.CatItemView;
import com.belrefen.tiku.view.ChapterItemView;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

/**
 * 章节适配器。作为列表适配器显示第一层大题（{@link Category}，{@link CatItemView}）；
 * 作为分组适配器显示章节树（{@link PathNode}，组与子项都是 {@link ChapterItemView}）。
 */
public class ChapterAdapter extends BaseExpandableListAdapter implements ListAdapter {

	/**
	 * Stays null after the no-argument constructor, and getCount then reports 0 rows.
	 */
	private List<Category> categories;
	private List<PathNode> chapters;
	private UIEventListener listener;

	public ChapterAdapter() {
	}

	public ChapterAdapter(List<Category> categories) {
		this.categories = categories;
	}

	public void setListener(UIEventListener listener) {
		this.listener = listener;
	}

	public void setChapters(List<PathNode> chapters) {
		this.chapters = chapters;
		// Tells the expandable list to redraw its groups from the new tree.
		notifyDataSetChanged();
	}

	// 列表（大题）

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		// Has no null check; the list only asks for positions below getCount, which is 0 when
		// categories is null.
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast works because getViewTypeCount is 1, so any recycled view is a tk_item_cat row
		// from this adapter.
		CatItemView item = (CatItemView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.tk_item_cat, parent, false));
		item.setData(categories.get(position), position);
		return item;
	}

	// 分组（章节树）

	@Override
	public int getGroupCount() {
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose children list is null shows as having no children.
		List<PathNode> children = chapters.get(groupPosition).getChildren();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return chapters.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Needs a non-null children list, which holds whenever getChildrenCount returned more than
		// 0 for this group.
		return chapters.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, e.g. the first child of every group has id 0;
		// hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ChapterItemView item = chapterView(convertView, parent);
		item.setData(getGroup(groupPosition), groupPosition);
		// Set on every bind, so a recycled row does not keep the expanded state of the group it
		// showed before.
		item.setIndicatorStatus(isExpanded);
		return item;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChapterItemView item = chapterView(convertView, parent);
		item.setData(getChild(groupPosition, childPosition), childPosition);
		return item;
	}

	private ChapterItemView chapterView(View convertView, ViewGroup parent) {
		ChapterItemView item = (ChapterItemView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.tk_item_chapter, parent, false));
		// Reapplied to recycled rows as well, so setListener also reaches rows that already exist
		// once they are rebound.
		item.setUIEventListener(listener);
		return item;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
