/*
 * Adapts Question entries to grid cells, each inflated from the tk_item_homework_view layout by
 * the shared RelativeListAdapter base, which does all the binding.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.adapter.RelativeListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;

/**
 * 题号网格适配器，格子为NumberCircleItemView
 */
public class TopicAdapter extends RelativeListAdapter<Question> {

	public TopicAdapter() {
		super(null, R.layout.tk_item_homework_view);
	}
}
