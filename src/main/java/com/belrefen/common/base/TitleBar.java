/*
 * Static helpers that add buttons to a RelativeLayout title bar and size views to the screen.
 * Every button goes through addText or addIcon, which set the id for its side, horizontal padding
 * converted from dp, and layout params that pin the view to one side and center it vertically.
 * Because the ids are fixed per side, a page's click handler can tell gen_btn_topleft from
 * gen_btn_topright without keeping references to the views.
 */
package com.belrefen.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrefen.common.R;

/**
 * Builds the buttons of a title bar (a RelativeLayout): left ones get the id gen_btn_topleft,
 * right ones gen_btn_topright.
 */
public class TitleBar {

	private static final int ICON_PADDING_DP = 12;
	private static final int TEXT_PADDING_DP = 12;

	private TitleBar() {
	}

	/**
	 * text button on the right
	 */
	public static View createTextButton(Context context, RelativeLayout bar, String text) {
		// Returns the same TextView as createTextView, typed as View.
		return createTextView(context, bar, text);
	}

	/**
	 * text view on the right, e.g. a selectable subtitle
	 */
	public static TextView createTextView(Context context, RelativeLayout bar, String text) {
		return addText(context, bar, text, R.id.gen_btn_topright, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 * text button in place of the left icon
	 */
	public static View createLeftTextButton(Context context, RelativeLayout bar, int strRes) {
		return addText(context, bar, context.getString(strRes), R.id.gen_btn_topleft,
				RelativeLayout.ALIGN_PARENT_LEFT);
	}

	public static View createLeftIcon(Context context, RelativeLayout bar, Drawable drawable) {
		return addIcon(context, bar, drawable, R.id.gen_btn_topleft, RelativeLayout.ALIGN_PARENT_LEFT);
	}

	public static View createRightIcon(Context context, RelativeLayout bar, Drawable drawable) {
		return addIcon(context, bar, drawable, R.id.gen_btn_topright, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	public static View addLeftButton(Context context, RelativeLayout bar, int drawableRes) {
		// Resolves the drawable resource and places it as the left icon.
		return createLeftIcon(context, bar, context.getResources().getDrawable(drawableRes));
	}

	/**
	 * sets the view's height to the screen width divided by ratio (for full-width pictures)
	 */
	public static void fitByRatio(Context context, View view, float ratio) {
		// Example: on a 1080-pixel-wide screen, ratio 2 gives a height of 540 and ratio 1.5 gives
		// 720.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view that is not yet attached may have no params; the new ones fill the width and get
		// the computed height.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// The division is done in float and the cast truncates, so 1080 / 1.7f = 635.29 becomes
		// 635.
		lp.height = (int) (width / ratio);
		view.setLayoutParams(lp);
	}

	private static TextView addText(Context context, RelativeLayout bar, String text, int id, int align) {
		TextView view = new TextView(context);
		view.setId(id);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		// Sized in sp, so the text follows the user's font scale.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		view.setGravity(Gravity.CENTER);
		int pad = dp(context, TEXT_PADDING_DP);
		view.setPadding(pad, 0, pad, 0);
		bar.addView(view, params(align));
		return view;
	}

	private static ImageView addIcon(Context context, RelativeLayout bar, Drawable drawable, int id, int align) {
		ImageView view = new ImageView(context);
		view.setId(id);
		view.setImageDrawable(drawable);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int pad = dp(context, ICON_PADDING_DP);
		view.setPadding(pad, 0, pad, 0);
		bar.addView(view, params(align));
		return view;
	}

	/**
	 * The width wraps the content, the height fills the bar, and the view is pinned to the given
	 * side and centered vertically.
	 */
	private static RelativeLayout.LayoutParams params(int align) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(align);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		return lp;
	}

	private static int dp(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 12dp at density 1.33 is 15.96,
		// which becomes 16 rather than 15.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
