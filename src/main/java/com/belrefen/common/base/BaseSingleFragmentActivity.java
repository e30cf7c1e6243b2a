/*
 * Activity that hosts a single fragment from createFragment, chosen by the short page key in the
 * launching intent and placed in the window's content area. A null fragment finishes the activity.
 * A PageLifecycle fragment becomes the page BaseActivity consults, and it gets this activity as
 * its listener when the activity implements UIEventListener.
 */
package com.belrefen.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * 泛加载类，单个Fragment
 *
 */
public abstract class BaseSingleFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageKey = getIntent().getShortExtra(EXTRA_KEY, DEFAULT_PAGE);
		initContentFragment();
	}

	private final void initContentFragment() {
		Fragment fragment = createFragment(pageKey);
		if (fragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// Placing the fragment in android.R.id.content means no setContentView is needed.
			transaction.replace(android.R.id.content, fragment);
			transaction.commit();

			if (fragment instanceof PageLifecycle) {
				listener = (PageLifecycle) fragment;
				if (this instanceof UIEventListener) {
					listener.setUIEventListener((UIEventListener) this);
				}
			}
		} else {
			// With no fragment for the key, the activity closes at once.
			finish();
		}
	}

	protected abstract Fragment createFragment(short key);

}
