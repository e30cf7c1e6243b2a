/*
 * Shows one row of a report table from a map of strings, with a divider line above the first row
 * only. Rows are filled through bindRow; bindData is empty here.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.Map;

public class ReportItem extends AbsLinearLayout {

	private TextView typeText, countText, scoreText, totalText, rankText;
	private View topLine;

	private static final int DARK_TEXT_COLOR = 0xff666666;
	private static final int LIGHT_TEXT_COLOR = 0xffb1b1b1;

	public ReportItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReportItem(Context context) {
		super(context);
	}

	public void setRowData(Map<String, String> rowData, int position) {

	}

	@Override
	protected void initViews() {
		topLine = findViewById(R.id.tk_report_item_topline);
		typeText = (TextView) findViewById(R.id.tk_report_item_type);
		countText = (TextView) findViewById(R.id.tk_report_item_count);
		scoreText = (TextView) findViewById(R.id.tk_report_item_score);
		totalText = (TextView) findViewById(R.id.tk_report_item_total);
		rankText = (TextView) findViewById(R.id.tk_report_item_rank);
	}

	public void bindRow(Map<String, String> rowData, int position) {
		// Looks up the views on the first bindRow and sets the base class's initialized flag, so
		// later calls skip the lookup.
		if (!initialized) {
			initViews();
			initialized = true;
		}
		topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		// A missing key gives null from Map.get, which TextView shows as empty text.
		typeText.setText(rowData.get("type"));
		countText.setText(rowData.get("count"));
		scoreText.setText(rowData.get("score"));
		totalText.setText(rowData.get("total"));
		rankText.setText(rowData.get("rank"));
	}

	@Override
	protected void bindData(Object data) {
	}

	@Override
	protected void release() {
	}
}
