/*
 * Fills a mock paper cell from a PaperInfo: the title, question count and score as text, and a
 * status icon chosen from the status value.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PaperInfo;
import com.belrefen.util.ui.view.AbsLinearLayout;

public final class PaperCellGroup extends AbsLinearLayout {

	private TextView titleView, countView, scoreView;
	private ImageView statusIcon;

	public PaperCellGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {

		titleView = (TextView) findViewById(R.id.tk_mock_title);
		scoreView = (TextView) findViewById(R.id.tk_mock_score_text);
		countView = (TextView) findViewById(R.id.tk_mock_count_text);
		statusIcon = (ImageView) findViewById(R.id.tk_mock_status_img);
	}

	@Override
	protected void bindData(Object data) {
		// Null data or a non-PaperInfo fails here, before any view is touched.
		PaperInfo info = (PaperInfo) data;
		titleView.setText(info.title);
		// Concatenating an empty string gives setText a String in both this line and the next.
		countView.setText(info.count + "");
		scoreView.setText(info.score + "");
		// Status DEFAULT_VALUE hides the icon and 0 shows the doing icon. Any other value shows the
		// done icon.
		if (info.status == PaperInfo.DEFAULT_VALUE) {
			statusIcon.setVisibility(View.GONE);
		} else if (info.status == 0) {
			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.tk_exam_status_doing);
		} else {
			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.tk_exam_status_done);
		}
	}

	@Override
	protected void release() {
	}
}
