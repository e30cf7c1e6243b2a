/*
 * Shows one bought live course in the order list: initViews looks up the cover, title, time,
 * teacher and price views, and bindData fills them from a LiveItem. initViews has to run before
 * bindData, since bindData writes into the views it finds.
 */
package com.belrefen.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.belrefen.zhibo.model.LiveItem;
import com.ixberix.tiku.cfa.R;

public class OrderZhiboItem extends AbsLinearLayout {

    private ImageView coverImage;
    private TextView titleText, timeText, teacherText, priceText;

    public OrderZhiboItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        coverImage = (ImageView) this.findViewById(R.id.od_cover_img);
        titleText = (TextView) this.findViewById(R.id.od_title_text);
        timeText = (TextView) this.findViewById(R.id.od_time_text);
        teacherText = (TextView) this.findViewById(R.id.od_teacher_text);
        priceText = (TextView) this.findViewById(R.id.od_price_text);
    }

    @Override
    protected void bindData(Object data) {
        // data must be a LiveItem; any other type fails the cast.
        LiveItem item = (LiveItem) data;
        titleText.setText(item.title);
        timeText.setText(item.getTime());
        teacherText.setText(item.teacher);
        priceText.setText("￥" + item.price);
        // Glide shows the loading picture until the cover at coverUrl has loaded into the image
        // view.
        Glide.with(getContext()).load(item.coverUrl)
                .placeholder(com.belrefen.media.R.drawable.loading_pic).into(coverImage);
    }

    @Override
    protected void initListeners() {

    }
}
