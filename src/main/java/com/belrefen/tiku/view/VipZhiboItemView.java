/*
 * A row for a LiveInfo live course. It shows the title and the ￥ price, and it fills the teacher
 * and time lines through formatted string resources. The cover image is loaded with Glide, which
 * shows a placeholder until the image arrives.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.LiveInfo;
import com.belrefen.util.ui.view.AbsRelativeLayout;

public class VipZhiboItemView extends AbsRelativeLayout {

    private TextView titleText, priceText, teacherText, timeText;
    private ImageView coverImage;
    private LiveInfo liveCourse;

    public VipZhiboItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        priceText = (TextView) findViewById(R.id.tv_price);
        teacherText = (TextView) findViewById(R.id.tv_teacher);
        timeText = (TextView) findViewById(R.id.tv_time);
        coverImage = (ImageView) findViewById(R.id.img_zhibo_bg);
    }

    @Override
    protected void bindData(Object obj) {
        liveCourse = (LiveInfo) obj;
        titleText.setText(liveCourse.title);
        priceText.setText("￥" + liveCourse.price);
        // The teacher name fills the placeholder of the tk_vip_zhibo_teacher format string.
        teacherText.setText(context.getString(R.string.tk_vip_zhibo_teacher,
                liveCourse.teacherName));

        String dataTime = context.getString(R.string.tk_vip_zhibo_time,
                liveCourse.getTimeRange());
        timeText.setText(dataTime);
        // Glide loads asynchronously. Loading into the same ImageView on rebind replaces the
        // earlier request, so a reused row does not keep the old cover.
        Glide.with(context)
                .load(liveCourse.imgUrl)
                .placeholder(R.drawable.loading_pic)
                .into(coverImage);
    }

    @Override
    protected void release() {

    }

}
