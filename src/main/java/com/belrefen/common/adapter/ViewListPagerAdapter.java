/*
 * Pager adapter over a list of ready-made views, in which each page object is the view itself and
 * positions wrap by a modulo of the cached count. getItemPosition always returns POSITION_NONE, so
 * once the caller notifies after setViews, every page is rebuilt.
 */
package com.belrefen.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

	/**
	 * Cached size of views; it is refreshed together with the list in both the constructor and
	 * setViews. Example: with 3 views, position 4 maps to view 1.
	 */
	private int count;
	private ArrayList<View> views;

	public ViewListPagerAdapter(ArrayList<View> views) {
		this.views = views;
		count = views == null ? 0 : views.size();
	}

	public void setViews(ArrayList<View> list) {
		views = list;
		this.count = views == null ? 0 : views.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position % count));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// An exception from addView, such as one for a view that already has a parent, is
		// swallowed, and the view is still returned as the page.
		try {
			((ViewPager) container).addView(views.get(position % count));
		} catch (Exception e) {
		}
		return views.get(position % count);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
