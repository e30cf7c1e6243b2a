/*
 * Shows the header row of an exam-history group: the paper title and either a Redo or a Continue
 * button, chosen by the record's status. Both clicks send the whole PaperRecord to the inherited
 * listener with a RecordFragment action code. Unlike the child rows, no position is sent.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.fragment.RecordFragment;
import com.belrefen.tiku.model.PaperRecord;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundRectButton;

public class ExamHistoryGroupItemView extends AbsLinearLayout implements
		View.OnClickListener {

	private TextView titleText;
	private RoundRectButton redoButton, continueButton;

	private PaperRecord history;
	private int mainColor;

	private final static int CONTINUE_COLOR = 0xFF0CD172;

	public ExamHistoryGroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.tk_paper_title);

		redoButton = (RoundRectButton) findViewById(R.id.tk_redo_btn);
		continueButton = (RoundRectButton) findViewById(R.id.tk_continue_btn);

		redoButton.setCorner(12);
		// The app's main colour is kept in a field as well as being applied to Redo.
		mainColor = getResources().getColor(R.color.app_main_color);
		redoButton.setBgColor(mainColor);
		redoButton.setOnClickListener(this);

		continueButton.setCorner(12);
		continueButton.setBgColor(CONTINUE_COLOR);
		continueButton.setOnClickListener(this);
	}

	@Override
	protected void bindData(Object data) {
		history = (PaperRecord) data;

		titleText.setText(history.getTitle());

		int status = history.getStatus();
		// Status 0 shows only Continue and any other status shows only Redo, which matches the
		// child row where a non-zero status means Report.
		redoButton.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
		continueButton.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tk_redo_btn) {
			// Continue sends the same code the child row uses, so one handler serves both rows.
			if (eventListener != null)
				eventListener.onUIEvent(RecordFragment.ACTION_REDO, history);
		} else if (id == R.id.tk_continue_btn) {
			if (eventListener != null)
				eventListener.onUIEvent(RecordFragment.ACTION_CONTINUE, history);
		}
	}

	@Override
	protected void release() {

	}

}
