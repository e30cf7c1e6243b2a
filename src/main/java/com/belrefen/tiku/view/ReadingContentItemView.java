/*
 * A reading-content row that inflates its own layout in the constructor, then lets callers set the
 * name, icon and colors. Every setter checks its views for null, so a layout lacking one of them
 * just skips that part.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.tiku.R;

public class ReadingContentItemView extends RelativeLayout {

	private TextView nameView;

	private ImageView iconView;

	private View iconGroup;
	private View groupView;

	public ReadingContentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tk_item_reading_content, this);

		iconGroup = findViewById(R.id.tk_rl_icon_group);
		nameView = (TextView) findViewById(R.id.tk_tv_reading_content_name);
		iconView = (ImageView) findViewById(R.id.tk_item_content_icon);
		groupView = findViewById(R.id.tk_item_group);
	}

	public void setContent(String name, int resId) {
		if (nameView != null) {
			nameView.setText(name);
		}

		if (iconView != null) {
			iconView.setImageResource(resId);
		}
	}

	/**
	 * Both arguments are color resource ids passed to getColor, unlike the last two setters, which
	 * take color values.
	 */
	public void applyColors(int bgColor, int textColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		// The icon group gets a fresh oval on each call, filled with the given color.
		gradientDrawable.setShape(GradientDrawable.OVAL);
		gradientDrawable.setColor(getResources().getColor(bgColor));

		if (iconGroup != null) {
			iconGroup.setBackgroundDrawable(gradientDrawable);
		}

		if (nameView != null) {
			nameView.setTextColor(getResources().getColor(textColor));
		}
	}

	/**
	 * titleRes is a string resource id; color is a color value applied to the whole group view.
	 */
	public void setTitleAndBackground(int color, int titleRes) {
		if (nameView != null) {
			nameView.setText(titleRes);
		}

		if (groupView != null) {
			groupView.setBackgroundColor(color);
		}
	}

	public void setGroupBackgroundColor(int color) {
		if (groupView != null) {
			groupView.setBackgroundColor(color);
		}
	}

}
