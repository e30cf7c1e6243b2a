/*
 * Fills one row of the live course list from a LiveItem: title, start-to-end time text, teacher,
 * price or a free label, booked count and a cover image loaded with Glide. initViews looks the
 * child views up once, and bindData fills them, so bindData needs initViews to have run first.
 */
package com.belrefen.zhibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.util.ui.view.AbsRelativeLayout;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.model.LiveItem;

/**
 * 直播课程列表的一行：封面、标题、时间、老师、价格和预约人数
 */
public class ListItemView extends AbsRelativeLayout {

	private ImageView coverImage;
	private TextView titleText, timeText, teacherText, priceText, bookText;

	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		coverImage = (ImageView) findViewById(R.id.zb_item_cover);
		titleText = (TextView) findViewById(R.id.zb_item_title);
		timeText = (TextView) findViewById(R.id.zb_item_time);
		teacherText = (TextView) findViewById(R.id.zb_item_teacher);
		priceText = (TextView) findViewById(R.id.zb_item_price);
		bookText = (TextView) findViewById(R.id.zb_item_book);
	}

	@Override
	protected void bindData(Object data) {
		LiveItem item = (LiveItem) data;
		titleText.setText(item.title);
		timeText.setText(item.getTimeText());
		teacherText.setText(item.teacherName);
		// A price of 0 or less shows the free label; any other price shows the yen sign and the
		// double as Java prints it, e.g. 99 becomes "￥99.0".
		priceText.setText(item.price > 0 ? "￥" + item.price : context.getString(R.string.zb_free));
		bookText.setText(context.getString(R.string.zb_booked, item.bookedCount + ""));
		// The default cover shows as the placeholder until Glide has loaded the course's cover.
		Glide.with(context).load(item.coverUrl).placeholder(R.drawable.live_default_cover).into(coverImage);
	}
}
