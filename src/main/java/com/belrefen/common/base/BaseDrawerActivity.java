/*
 * Drawer activity that sets a fixed drawer layout, reads a short page key from the launching
 * intent, and fills the slider and content areas with fragments from the two factory methods in
 * one transaction. A content fragment that is a PageLifecycle becomes the page that BaseActivity
 * consults. It also gets this activity as its event listener when the activity implements
 * UIEventListener.
 */
package com.belrefen.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;

import com.belrefen.common.R;
import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * 抽屉类型的Activity
 */
public abstract class BaseDrawerActivity extends BaseActivity {

	/**
	 * 抽屉控件
	 */
	protected DrawerLayout drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abs_drawer);
		drawer = (DrawerLayout) findViewById(R.id.drawer);

		// The key falls back to DEFAULT_PAGE when the intent has no short extra under EXTRA_KEY,
		// and createContentFragment receives it widened to int.
		pageKey = getIntent().getShortExtra(EXTRA_KEY, DEFAULT_PAGE);
		initFragments();
	}

	private void initFragments() {
		Fragment slider = createSliderFragment();
		Fragment content = createContentFragment(pageKey);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		if (slider != null) {
			transaction.replace(R.id.drawerSlider, slider);
		} else {
			// A null slider throws before anything is committed, while a null content only leaves
			// the container empty.
			throw new IllegalArgumentException("The return value of function loadSlider must not be null.");
		}

		if (content != null) {
			transaction.replace(R.id.drawerContainer, content);
			if (content instanceof PageLifecycle) {
				listener = (PageLifecycle) content;
			}
			// The hook is set right away, before the commit has taken effect.
			if (listener != null && this instanceof UIEventListener) {
				listener.setUIEventListener((UIEventListener) this);
			}
		}
		transaction.commit();
	}

	protected abstract Fragment createSliderFragment();

	protected abstract Fragment createContentFragment(int key);
}
