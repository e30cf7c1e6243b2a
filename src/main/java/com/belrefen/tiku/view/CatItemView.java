/*
 * Shows one category row with its title and its exam rate as a percentage. A study-progress bar
 * with its own percentage label appears only once some progress exists.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Category;
import com.belrefen.util.ui.view.AbsLinearLayout;

public class CatItemView extends AbsLinearLayout {

	private TextView titleText;
	private TextView percentText;

	private RelativeLayout rateLayout;
	private ProgressBar progressBar;
	private TextView studyPercentText;

	public CatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.tk_cat_title);
		percentText = (TextView) findViewById(R.id.tk_percent_text);

		rateLayout = (RelativeLayout) findViewById(R.id.tk_rate_layout);
		progressBar = (ProgressBar) findViewById(R.id.tk_study_percent_progress);
		studyPercentText = (TextView) findViewById(R.id.tk_study_percent_text);
	}

	@Override
	protected void bindData(Object data) {
		Category cat = (Category) data;
		titleText.setText(cat.getTitle());
		percentText.setText(cat.getExamRate() + "%");

		// A rate of 0 or less hides the whole progress block. A rate of 45 sets the bar to 45 and
		// the label to 45%.
		if (cat.getRate() > 0) {
			rateLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(cat.getRate());
			studyPercentText.setText(cat.getRate() + "%");
		} else {
			rateLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void release() {

	}

}
