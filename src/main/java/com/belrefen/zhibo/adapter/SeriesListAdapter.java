/*
 * Binds each course in items to a zb_item_series row, whose root view is cast to SeriesItemView
 * and given the course and its position.
 */
package com.belrefen.zhibo.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.model.LiveItem;
import com.belrefen.zhibo.view.SeriesItemView;

import java.util.List;

/**
 * 系列课程列表适配器
 */
public class SeriesListAdapter extends BaseListAdapter<LiveItem> {

	public SeriesListAdapter(List<LiveItem> items) {
		super(items);
	}

	@Override
	protected int getLayoutId(int arg0) {
		return R.layout.zb_item_series;
	}

	@Override
	protected void bindView(View convertView, int position) {
		((SeriesItemView) convertView).setData(items.get(position), position);
	}
}
