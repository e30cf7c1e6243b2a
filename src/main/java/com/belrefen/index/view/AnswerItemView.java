/*
 * A list row for one answer helper. initViews looks up the name and intro text views, and bindData
 * fills them from an AnswerItem.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.index.data.AnswerItem;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.cfa.R;

/**
 * 答疑助手 row: name and what the helper answers.
 */
public class AnswerItemView extends AbsLinearLayout {

	private TextView nameText, introText;

	public AnswerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		nameText = (TextView) findViewById(R.id.idx_answer_name);
		introText = (TextView) findViewById(R.id.idx_answer_intro);
	}

	@Override
	protected void bindData(Object data) {
		// Binding anything other than an AnswerItem fails here with a ClassCastException.
		AnswerItem item = (AnswerItem) data;
		nameText.setText(item.getName());
		introText.setText(item.getIntro());
	}
}
