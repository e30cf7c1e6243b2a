/*
 * Binds each live course to a zb_item_list row, whose root view is a ListItemView.
 */
package com.belrefen.zhibo.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.model.LiveItem;
import com.belrefen.zhibo.view.ListItemView;

import java.util.List;

/**
 * 直播课程视图
 */
public class ItemListAdapter extends BaseListAdapter<LiveItem> {

	private UIEventListener mEventListener;

	public ItemListAdapter (List<LiveItem> items) {
		super(items);
	}

	public void setEventListener(UIEventListener listener) {
		mEventListener = listener;
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.zb_item_list;
	}

	@Override
	protected void bindView(View convertView, int position) {
		ListItemView view = (ListItemView) convertView;
		// The listener is set on every bind because rows are reused; one set later through
		// setEventListener reaches a row only when it is next bound.
		view.setUIEventListener(mEventListener);
		view.setData(items.get(position), position);
	}

}
