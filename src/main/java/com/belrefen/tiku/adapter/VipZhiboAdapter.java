/*
 * Binds each VIP live-session row as a VipZhiboItemView, filled with its LiveInfo and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.LiveInfo;
import com.belrefen.tiku.view.VipZhiboItemView;

import java.util.List;

/**
 * VIP直播列表的adapter
 * 
 */
public class VipZhiboAdapter extends BaseListAdapter<LiveInfo> {
	
	public VipZhiboAdapter(List<LiveInfo> items) {
		super(items);
	}

	@Override
	protected int getLayoutId(int position) {
		return R.layout.item_vip_zhibo;
	}

	@Override
	protected void bindView(View v, int position) {
		// The item_vip_zhibo layout root must be a VipZhiboItemView for this cast to succeed.
		VipZhiboItemView item = (VipZhiboItemView) v;
		item.setData(items.get(position), position);
	}
}
