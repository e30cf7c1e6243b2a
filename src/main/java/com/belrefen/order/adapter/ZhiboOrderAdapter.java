/*
 * Shows live-course orders with one item layout per row, handing each LiveItem and its position to
 * its OrderZhiboItem view; the items list comes from BaseListAdapter.
 */
package com.belrefen.order.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.order.view.OrderZhiboItem;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.R;

import java.util.List;

public class ZhiboOrderAdapter extends BaseListAdapter<LiveItem> {

	public ZhiboOrderAdapter(List<LiveItem> items) {
		super(items);
	}

	@Override
	protected int getLayoutId(int pos) {
		return R.layout.od_zhibo_order_item;
	}

	@Override
	protected void bindView(View view, int pos) {
		((OrderZhiboItem) view).setData(items.get(pos), pos);
	}
}
