/*
 * Hosts one index page, such as count-down, news list or detail, system info, QR code, answer,
 * rank or WeChat code, chosen by an INDEX_PAGE_* key. start puts the key under "KEY" and opens the
 * activity with a left slide, createFragment maps the key to a new fragment, and finish closes
 * with a right slide.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.BaseSingleFragmentActivity;
import com.belrefen.index.fragment.AnswerFragment;
import com.belrefen.index.fragment.CountDownFragment;
import com.belrefen.index.fragment.DetailFragment;
import com.belrefen.index.fragment.QrCodeFragment;
import com.belrefen.index.fragment.RankFragment;
import com.belrefen.index.fragment.SystemInfoFragment;
import com.belrefen.index.fragment.WeixinCodeFragment;
import com.belrefen.index.fragment.ZixunDetailFragment;
import com.belrefen.index.fragment.ZixunListFragment;

public class IndexActivity extends BaseSingleFragmentActivity {

	public static final short INDEX_PAGE_COUNT_DOWN = 1;
	public static final short INDEX_PAGE_ZIXUN_LIST = 2;
	public static final short INDEX_PAGE_ZIXUN_DETAIL = 3;
	public static final short INDEX_PAGE_SYSTEM_INFO = 4;
	public static final short INDEX_PAGE_SYS_MSG_DETAIL = 5;
	public static final short INDEX_PAGE_QR_CODE = 6;
	public static final short INDEX_PAGE_ANSWER = 7;
	public static final short INDEX_PAGE_RANK = 8;
	public static final short INDEX_PAGE_WEIXIN_CODE = 9;

	@Override
	protected Fragment createFragment(short key) {
		// Keys 1 through 9 each have a case. Any other key returns null.
		BaseFragment fm = null;
		switch (key) {
		case INDEX_PAGE_COUNT_DOWN:
			fm = new CountDownFragment();
			break;
		case INDEX_PAGE_ZIXUN_LIST:
			fm = new ZixunListFragment();
			break;
		case INDEX_PAGE_ZIXUN_DETAIL:
			fm = new ZixunDetailFragment();
			break;
		case INDEX_PAGE_SYSTEM_INFO:
			fm = new SystemInfoFragment();
			break;
		case INDEX_PAGE_SYS_MSG_DETAIL:
			// INDEX_PAGE_SYS_MSG_DETAIL maps to DetailFragment, which has no name of its own in
			// the key.
			fm = new DetailFragment();
			break;
		case INDEX_PAGE_QR_CODE:
			fm = new QrCodeFragment();
			break;
		case INDEX_PAGE_ANSWER:
			fm = new AnswerFragment();
			break;
		case INDEX_PAGE_RANK:
			fm = new RankFragment();
			break;
		case INDEX_PAGE_WEIXIN_CODE:
			fm = new WeixinCodeFragment();
			break;
		}
		return fm;
	}

	@Override
	public void finish() {
		super.finish();
		// The right_in and right_out pair mirrors the left pair used in start.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	public final static void start(Activity activity, short key) {
		Intent intent = new Intent();
		// The key is stored as a short, matching createFragment's short parameter.
		intent.putExtra("KEY", key);
		intent.setClass(activity, IndexActivity.class);
		activity.startActivity(intent);
		// The override must come right after startActivity to replace the default animation for
		// this launch.
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
}
