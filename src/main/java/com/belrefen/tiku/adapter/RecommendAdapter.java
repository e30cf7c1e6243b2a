/*
 * Adapts AdItem entries to rows, each inflated from the tk_item_recommend layout by the shared
 * RelativeListAdapter base, which does all the binding.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.adapter.RelativeListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.AdItem;

/**
 * 能力评估页的推荐列表适配器，行视图为RecommendItemView
 */
public class RecommendAdapter extends RelativeListAdapter<AdItem> {

	public RecommendAdapter() {
		super(null, R.layout.tk_item_recommend);
	}
}
