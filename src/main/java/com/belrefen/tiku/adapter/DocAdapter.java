/*
 * Lists chapter handout PathNodes through the shared UIListAdapter, inflating tk_item_chapter_doc
 * for every row.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.adapter.UIListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PathNode;

import java.util.List;

/**
 * 章节讲义列表适配器，每行是一个 {@link com.belrefen.tiku.view.ChapterDocItemView}
 */
public class DocAdapter extends UIListAdapter<PathNode> {

	public DocAdapter(List<PathNode> docs) {
		super(docs, R.layout.tk_item_chapter_doc);
	}
}
