/*
 * Shows PaperInfo rows for the past-paper list, inflating tk_item_mock through the shared
 * UIListAdapter base.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.adapter.UIListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PaperInfo;

import java.util.List;

/**
 * 真题列表适配器，行视图为PaperCellGroup
 */
public class MockListAdapter extends UIListAdapter<PaperInfo> {

	public MockListAdapter(List<PaperInfo> papers) {
		super(papers, R.layout.tk_item_mock);
	}
}
