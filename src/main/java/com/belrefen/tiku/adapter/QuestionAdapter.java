/*
 * Holds Question rows as tk_item_record views; it starts with a null list that is filled later.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.adapter.UIListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;

/**
 * 收藏/错题的题目列表适配器，行视图为RecordItemView
 */
public class QuestionAdapter extends UIListAdapter<Question> {

	public QuestionAdapter() {
		super(null, R.layout.tk_item_record);
	}
}
