/*
 * Shows a recommendation ad as a cover image, a title and a start time. The time is formatted by
 * DateUtils.formatUnixSecondsToMinute before display.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.util.DateUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.AdItem;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class RecommendItemView extends AbsRelativeLayout {

	private TextView titleView;
	private TextView timeView;

	private ImageView coverView;

	public RecommendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		coverView = (ImageView) findViewById(R.id.tk_iv_recommend);
		titleView = (TextView) findViewById(R.id.tk_tv_rec_title);
		timeView = (TextView) findViewById(R.id.tk_tv_rec_time);

	}

	@Override
	protected void bindData(Object data) {
		// Null or non-AdItem data returns early, so the view keeps whatever it showed before.
		if (data == null || !(data instanceof AdItem)) {
			return;
		}

		AdItem ad = (AdItem) data;
		titleView.setText(ad.getTitle());
		timeView.setText(DateUtils.formatUnixSecondsToMinute(ad.getStartTime()));

		// Glide shows the default recommend drawable until the picture loads; context is a field
		// of the base class.
		Glide.with(context).load(ad.getPicUrl())
				.placeholder(R.drawable.tk_ic_recommend_default).into(coverView);

	}

	@Override
	protected void release() {
	}

}
