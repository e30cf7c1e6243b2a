/*
 * Shows one practice paper in a history list, with a title, a not-finished marker and three
 * rounded buttons. bindData picks the visible buttons from the paper's status. onClick turns each
 * press into a FreeComboPaperFragment action, sent with the bound paper to the base class's
 * eventListener. initViews must run before bindData, because bindData writes to the views it looks
 * up.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.fragment.FreeComboPaperFragment;
import com.belrefen.tiku.model.PracticeStats;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.util.ui.view.RoundRectButton;

public class HistoryPaperItemView extends AbsLinearLayout implements
		View.OnClickListener {

	private TextView titleView;
	private View noFinishView;
	private RoundRectButton redoButton;
	private RoundRectButton reportButton;
	private RoundRectButton continueButton;
	/**
	 * Replaced on each bindData, so a click reports the paper most recently bound to this row.
	 */
	private PracticeStats paper;

	/**
	 * Background of the continue button only; redo and report use the app main color read in
	 * initViews.
	 */
	private static final int accentColor = 0xFF0CD172;

	public HistoryPaperItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {

		titleView = (TextView) findViewById(R.id.tk_paper_title);
		titleView.setTextColor(0xFF9B9B9B);
		noFinishView = findViewById(R.id.tk_paper_no_finish);

		setBackgroundResource(R.drawable.gen_bg_default_white);
		redoButton = (RoundRectButton) findViewById(R.id.tk_redo_btn);
		reportButton = (RoundRectButton) findViewById(R.id.tk_report_btn);
		continueButton = (RoundRectButton) findViewById(R.id.tk_continue_btn);

		// Corner radius and colors are set once per view here, not on every bind.
		int c = getResources().getColor(R.color.app_main_color);
		redoButton.setCorner(12);
		redoButton.setBgColor(c);
		// All three buttons share this view as their listener, and onClick tells them apart by
		// view id.
		redoButton.setOnClickListener(this);
		
		reportButton.setCorner(12);
		reportButton.setBgColor(c);
		reportButton.setOnClickListener(this);

		continueButton.setCorner(12);
		continueButton.setBgColor(accentColor);
		continueButton.setOnClickListener(this);
	}

	@Override
	protected void bindData(Object data) {
		// A status of zero shows only the continue button and the not-finished marker. Any
		// other status shows redo and report instead, so exactly one of the two button sets is ever
		// visible.
		paper = (PracticeStats) data;
		titleView.setText(paper.getLabel());
		int f = paper.getStatus();
		redoButton.setVisibility(f == 0 ? View.GONE : View.VISIBLE);
		reportButton.setVisibility(f == 0 ? View.GONE : View.VISIBLE);
		continueButton.setVisibility(f == 0 ? View.VISIBLE : View.GONE);
		noFinishView.setVisibility(f == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void release() {
	}

	@Override
	public void onClick(View v) {
		// With no listener set, the click is dropped.
		int id = v.getId();
		if (id == R.id.tk_redo_btn) {
			if (eventListener != null) {
				eventListener.onUIEvent(FreeComboPaperFragment.ACTION_REDO, paper);
			}
		} else if (id == R.id.tk_report_btn) {
			if (eventListener != null) {
				eventListener.onUIEvent(FreeComboPaperFragment.ACTION_REPORT, paper);
			}
		} else if (id == R.id.tk_continue_btn){
			if (eventListener != null) {
				eventListener.onUIEvent(FreeComboPaperFragment.ACTION_CONTINUE, paper);
			}
		}
	}
}
