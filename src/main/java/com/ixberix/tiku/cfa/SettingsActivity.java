/*
 * Hosts either the settings page or the about page, chosen by a key. start passes the key and
 * opens the activity with a left slide, and finish closes it with a right slide.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.common.base.BaseSingleFragmentActivity;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.setting.fragment.AboutFragment;
import com.belrefen.setting.fragment.SettingsFragment;

public class SettingsActivity extends BaseSingleFragmentActivity {

	/** 设置 */
	public static final short PAGE_SETTINGS = 1;
	/** 关于 */
	public static final short PAGE_ABOUT = 2;

	@Override
	protected Fragment createFragment(short key) {
		// Keys other than 1 and 2 return null.
		BaseTitleFragment fm = null;
		switch (key) {
		case PAGE_SETTINGS:
			fm = new SettingsFragment();
			break;
		case PAGE_ABOUT:
			fm = new AboutFragment();
			break;
		}
		return fm;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * The key is passed under "KEY" and must be PAGE_SETTINGS or PAGE_ABOUT.
	 */
	public static void start(Activity activity, short key) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("KEY", key);
		activity.startActivity(intent);
		// This left slide pairs with the right slide that finish applies on close.
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
