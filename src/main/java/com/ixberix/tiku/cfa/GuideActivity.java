/*
 * Shows a swipeable intro of four images with a row of small bar indicators that follow the
 * current page, plus a login button and a browse button. onPageSelected recolors the bars.
 * onResume sends a logged-in user straight to HomeActivity and closes the guide, which also covers
 * coming back from the login page.
 */
package com.ixberix.tiku.cfa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.BaseActivity;
import com.belrefen.common.util.CommonUtil;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * The colors are ARGB values with full alpha: highlight for the current page, white for the
	 * others.
	 */
	private static final int COLOR_SELECTED = 0xFFFFC073;
	private static final int COLOR_UNSELECTED = 0xFFFFFFFF;

	private static final int INDICATOR_MARGIN = 6;
	private static final int INDICATOR_HEIGHT = 2;

	/**
	 * The length of this array drives the adapter count, the number of indicator bars and the loop
	 * in onPageSelected, so all three stay in step.
	 */
	private int[] guideImages = new int[] { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4 };

	private int[] clickableIds = new int[] { R.id.login, R.id.take_a_look };

	private ViewPager pager;

	private LinearLayout indicatorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.addOnPageChangeListener(this);
		GuidePagerAdapter adapter = new GuidePagerAdapter();
		pager.setAdapter(adapter);

		// initialize indicator
		indicatorLayout = (LinearLayout) findViewById(R.id.indexLayout);
		// The bars are INDICATOR_MARGIN (6) dp wide and INDICATOR_HEIGHT (2) dp tall after dp2px
		// conversion.
		int indexWidth = CommonUtil.dp2px(this, INDICATOR_MARGIN);
		int indexHeight = CommonUtil.dp2px(this, INDICATOR_HEIGHT);
		for (int i = 0; i < guideImages.length; i++) {
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indexWidth, indexHeight);
			// The margins use INDICATOR_MARGIN as raw pixels, without dp conversion.
			params.leftMargin = INDICATOR_MARGIN;
			params.rightMargin = INDICATOR_MARGIN;
			// The first bar starts highlighted because the pager opens on page 0.
			if (i == 0) {
				view.setBackgroundColor(COLOR_SELECTED);
			} else {
				view.setBackgroundColor(COLOR_UNSELECTED);
			}
			indicatorLayout.addView(view, params);
		}

		// bind click event
		for (int viewId : clickableIds) {
			// Every id in clickableIds is routed to onClick.
			findViewById(viewId).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on the first show and again after returning from AccountActivity. Once
		// the user is logged in, the guide is replaced by the home screen.
		if (UserInfo.getInstance().isLoggedIn()) {
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// The guide stays underneath the login page. onResume decides what happens when the
			// user comes back.
			AccountActivity.start(this, AccountActivity.PAGE_LOGIN);
			break;
		case R.id.take_a_look:
			startActivity(new Intent(this, HomeActivity.class));
			this.finish();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Bars were added in page order, so child i belongs to page i.
		for (int i = 0; i < guideImages.length; i++) {
			if (i == index) {
				indicatorLayout.getChildAt(i).setBackgroundColor(COLOR_SELECTED);
			} else {
				indicatorLayout.getChildAt(i).setBackgroundColor(COLOR_UNSELECTED);
			}
		}
	}

	class GuidePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		public GuidePagerAdapter() {
			inflater = LayoutInflater.from(GuideActivity.this);
		}

		@Override
		public int getCount() {
			return guideImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself is the key object returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.guide_image, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.guide_image);
			image.setImageResource(guideImages[position]);
			// The view is added to the container and returned as its own key, which matches
			// isViewFromObject.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}
}
