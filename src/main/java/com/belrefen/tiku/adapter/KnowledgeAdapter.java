/*
 * Shows Category rows for choosing knowledge points, inflating tk_item_fc_select_icid for each row
 * through UIListAdapter.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.adapter.UIListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Category;

import java.util.List;

/**
 * 自由组卷选择知识点的列表适配器，行视图为FreeComboSelectIcidItemView
 */
public class KnowledgeAdapter extends UIListAdapter<Category> {

	public KnowledgeAdapter(List<Category> items) {
		super(items, R.layout.tk_item_fc_select_icid);
	}
}
