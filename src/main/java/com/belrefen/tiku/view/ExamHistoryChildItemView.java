/*
 * Shows one attempt inside an exam-history group. The row is bound to the whole PaperRecord, picks
 * the detail at the inherited position, and shows that detail's title and last-modified time. It
 * offers either Continue or Report depending on that detail's status, and clicks send
 * RecordFragment actions to the inherited listener.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.fragment.RecordFragment;
import com.belrefen.tiku.model.PaperRecord;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundRectButton;

public class ExamHistoryChildItemView extends AbsLinearLayout implements
		View.OnClickListener {

	private TextView titleText, timeText;
	private RoundRectButton continueButton, reportButton;

	private PaperRecord history;

	private final static int CONTINUE_COLOR = 0xFFFFC164;
	private final static int REPORT_COLOR = 0xFF394850;

	public ExamHistoryChildItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.tk_paper_title);
		timeText = (TextView) findViewById(R.id.tk_time_text);
		continueButton = (RoundRectButton) findViewById(R.id.tk_continue_btn);
		reportButton = (RoundRectButton) findViewById(R.id.tk_report_btn);

		// Both buttons share a corner radius of 12 and differ only in their fixed background
		// colour.
		continueButton.setCorner(12);
		continueButton.setBgColor(CONTINUE_COLOR);
		continueButton.setOnClickListener(this);

		reportButton.setCorner(12);
		reportButton.setBgColor(REPORT_COLOR);
		reportButton.setOnClickListener(this);
	}

	@Override
	protected void bindData(Object data) {
		history = (PaperRecord) data;
		// position is the inherited row index and must be a valid index into getDetails(), or
		// List.get throws.
		PaperRecord.PaperDetail detail = history.getDetails().get(position);

		titleText.setText(detail.getTitle());
		// Formatted as year-month-day followed by hours and minutes.
		timeText.setText(CommonUtil.formatDate(detail.getModifyDate(), "yyyy-MM-dd HH:mm"));

		int status = detail.getStatus();
		// Status 0 shows only Continue and any other status shows only Report, so exactly one of
		// the two buttons is visible.
		continueButton.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
		reportButton.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_continue_btn) {
			// Continue sends the record. Report sends the record and position, so the receiver can
			// pick the same detail.
			if (eventListener != null)
				eventListener.onUIEvent(RecordFragment.ACTION_CONTINUE, history);
		} else if (id == R.id.tk_report_btn) {
			if (eventListener != null)
				eventListener.onUIEvent(RecordFragment.ACTION_REPORT, history, position);
		}
	}

	@Override
	protected void release() {

	}
}
