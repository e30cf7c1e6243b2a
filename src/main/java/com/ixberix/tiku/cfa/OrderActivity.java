/*
 * Hosts either the confirm-order page or the my-orders page, chosen by the "KEY" extra, with slide
 * animations on open and close. As a UIEventListener, it answers event 100 by dropping the local
 * user and opening the login page.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.BaseSingleFragmentActivity;
import com.belrefen.order.fragment.ConfirmOrderFragment;
import com.belrefen.order.fragment.MyOrderFragment;
import com.belrefen.util.ui.swipe.UIEventListener;

public class OrderActivity extends BaseSingleFragmentActivity implements UIEventListener {

	public static final short PAGE_CONFIRM_ORDER = 1;
	public static final short PAGE_MY_ORDERS = 3;

	@Override
	protected Fragment createFragment(short key) {
		// Keys other than PAGE_CONFIRM_ORDER and PAGE_MY_ORDERS return null.
		BaseFragment fm = null;
		switch (key) {
		case PAGE_CONFIRM_ORDER:
			// Only the confirm-order page sets SOFT_INPUT_ADJUST_RESIZE, before its fragment is
			// created, so the window resizes when the soft keyboard shows.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			fm = new ConfirmOrderFragment();
			break;
		case PAGE_MY_ORDERS:
			fm = new MyOrderFragment();
			break;
		}
		return fm;
	}

	@Override
	public void onUIEvent(short code, Object... args) {
		switch (code) {
		case 100:// session expired: sign in again
			UserInfo.getInstance().clearUser(this);
			// The login page opens on top, and this activity stays in the back stack.
			AccountActivity.start(this, AccountActivity.PAGE_LOGIN);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	public final static void start(Activity activity, short key) {
		Intent intent = new Intent();
		intent.putExtra("KEY", key);
		intent.setClass(activity, OrderActivity.class);
		activity.startActivity(intent);
		// The left slide here matches the right slide in finish.
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
