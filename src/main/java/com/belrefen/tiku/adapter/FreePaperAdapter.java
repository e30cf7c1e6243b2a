/*
 * Holds PracticeStats rows built from tk_item_history_paper; it starts with a null list, so rows
 * come from later setItems calls.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.adapter.UIListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PracticeStats;

/**
 * 自由组卷历史列表适配器，行视图为HistoryPaperItemView
 */
public class FreePaperAdapter extends UIListAdapter<PracticeStats> {

	public FreePaperAdapter() {
		super(null, R.layout.tk_item_history_paper);
	}
}
