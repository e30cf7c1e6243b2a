/*
 * A ranking row that shows rank, nickname and count. The wording of the count comes from the type
 * set before binding: TYPE_NOTE picks the note string, and any other value picks the question
 * string.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.index.data.SubjectInfo;
import com.belrefen.index.fragment.RankFragment;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.cfa.R;

/**
 * 排行榜 row: rank, nickname and the count, worded by the list's rank type.
 */
public class RankItemView extends AbsLinearLayout {

	private TextView orderText, nameText, countText;
	/**
	 * Rows that are never given a type show question counts.
	 */
	private int type = RankFragment.TYPE_QUESTION;

	public RankItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param type {@link RankFragment#TYPE_QUESTION} or {@link RankFragment#TYPE_NOTE}
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void initViews() {
		orderText = (TextView) findViewById(R.id.idx_rank_order);
		nameText = (TextView) findViewById(R.id.idx_rank_name);
		countText = (TextView) findViewById(R.id.idx_rank_count);
	}

	@Override
	protected void bindData(Object data) {
		SubjectInfo info = (SubjectInfo) data;
		orderText.setText(String.valueOf(info.getRank()));
		nameText.setText(info.getNickname());
		// The count is put into the chosen format string, and the rank is shown as its plain
		// decimal value, so rank 3 shows as "3".
		countText.setText(context.getString(type == RankFragment.TYPE_NOTE ? R.string.idx_rank_note_count
				: R.string.idx_rank_question_count, info.getCount()));
	}
}
