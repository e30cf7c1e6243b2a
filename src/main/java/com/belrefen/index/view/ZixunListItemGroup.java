/*
 * A news row that shows a ZixunItem's title and summary and loads its cover into the image view
 * with Glide.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.index.data.ZixunItem;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.cfa.R;

/**
 * 资讯 row: cover, title and summary.
 */
public class ZixunListItemGroup extends AbsLinearLayout {

	private ImageView coverImage;
	private TextView titleText, summaryText;

	public ZixunListItemGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		coverImage = (ImageView) findViewById(R.id.idx_info_cover);
		titleText = (TextView) findViewById(R.id.idx_info_title);
		summaryText = (TextView) findViewById(R.id.idx_info_summary);
	}

	@Override
	protected void bindData(Object data) {
		ZixunItem item = (ZixunItem) data;
		titleText.setText(item.getTitle());
		summaryText.setText(item.getSummary());
		// The default picture shows while the cover loads and also on failure. Because rows are
		// reused, Glide's into replaces any load still pending on the same ImageView.
		Glide.with(context).load(item.getCoverUrl()).placeholder(R.drawable.zixun_list_defpic)
				.error(R.drawable.zixun_list_defpic).into(coverImage);
	}
}
