/*
 * Fills one row of a course series from a LiveItem: its title, its time text and a status label
 * chosen from the item's status.
 */
package com.belrefen.zhibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.model.LiveItem;

/**
 * 系列课程的一行：标题、时间和状态（回放可点）
 */
public class SeriesItemView extends AbsLinearLayout {

	private TextView titleText, timeText, statusText;

	public SeriesItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.zb_series_title);
		timeText = (TextView) findViewById(R.id.zb_series_time);
		statusText = (TextView) findViewById(R.id.zb_series_status);
	}

	@Override
	protected void bindData(Object data) {
		LiveItem item = (LiveItem) data;
		titleText.setText(item.title);
		timeText.setText(item.getTimeText());
		// 4 picks the replay label, 3 the playing label and 5 the ended label; every other value,
		// including 1, 2, 6 and 7, falls through to the coming label.
		statusText.setText(item.status == 4 ? R.string.zb_bottom_replay
				: item.status == 3 ? R.string.zb_bottom_playing
				: item.status == 5 ? R.string.zb_bottom_end : R.string.zb_bottom_coming);
	}
}
