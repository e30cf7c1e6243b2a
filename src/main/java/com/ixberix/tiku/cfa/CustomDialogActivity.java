/*
 * Shows one dialog-style fragment chosen by a DIALOG_TYPE_* key carried under the "KEY" extra.
 * start and startWithBundle build and launch the intent, and createFragment turns the key into a
 * fragment. Both opening and finishing pass 0 and 0 as transitions, so the dialog appears and
 * disappears without a slide. As a UIEventListener, it answers event 130 by opening TikuActivity
 * page 103.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.base.BaseSingleFragmentActivity;
import com.belrefen.index.fragment.AdFragment;
import com.belrefen.index.fragment.SelectSubjectFragment;
import com.belrefen.tiku.fragment.FreeComboSelectIcidFragment;
import com.belrefen.tiku.fragment.QuestionGuideFragment;
import com.belrefen.tiku.fragment.TagDisplayFragment;
import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.zhibo.fragment.SubjectSelectFragment;
import com.belrefen.home.fragment.DevelopingHintFragment;
import com.belrefen.home.fragment.UpdateVersionFragment;

/**
 * 自定义Dialog Activity
 * 
 */
public class CustomDialogActivity extends BaseSingleFragmentActivity implements UIEventListener {

	/** 框架B模式选择学科 */
	public final static short DIALOG_TYPE_SELECT_SUBJECT = 1;
	/** 标签展示 */
	public static final short DIALOG_TYPE_TAG_DISPLAY = 2;
	/** 活动 */
	public static final short DIALOG_TYPE_AD = 4;
	/** 题目引导 */
	public static final short DIALOG_TYPE_QUESTION_GUIDE = 8;
	/**
	 * No case in createFragment matches 16, so this type yields a null fragment. The switch
	 * compares exact values, so 80 and 81 are separate types and not combinations of the smaller
	 * powers of two.
	 */
	public static final short DIALOG_TYPE_16 = 16;
	/** 免费课程二期选择界面 */
	public static final short DIALOG_TYPE_FREE_COMBO_SELECT_ICID = 32;
	/** 直播选择，公共部分 */
	public static final short DIALOG_TYPE_LIVE_SUBJECT_SELECT = 64;
	/** 升级提示 */
	public static final short DIALOG_TYPE_UPDATE_VERSION = 80;
	/** 开发中提示 */
	public static final short DIALOG_TYPE_DEVELOPING_HINT = 81;

	/**
	 * Only DIALOG_TYPE_SELECT_SUBJECT receives the intent extras as arguments. Those extras include
	 * "KEY" as well as any bundle passed to startWithBundle. Unknown types return null.
	 */
	@Override
	protected Fragment createFragment(short key) {
		BaseFragment fragment = null;
		// When the activity is launched through start or startWithBundle, the extras are never
		// null because "KEY" is always put.
		Bundle data = getIntent().getExtras();
		switch (key) {
		case DIALOG_TYPE_SELECT_SUBJECT:
			fragment = new SelectSubjectFragment();
			// The fragment gets the whole extras bundle. Besides the caller's data, it also sees
			// "KEY", which holds the dialog type.
			fragment.setArguments(data);
			break;
		case DIALOG_TYPE_TAG_DISPLAY:
			fragment = new TagDisplayFragment();
			break;
		case DIALOG_TYPE_AD:
			fragment = new AdFragment();
			break;
		case DIALOG_TYPE_QUESTION_GUIDE:
			fragment = new QuestionGuideFragment();
			break;
		case DIALOG_TYPE_FREE_COMBO_SELECT_ICID:
			fragment = new FreeComboSelectIcidFragment();
			break;
		case DIALOG_TYPE_LIVE_SUBJECT_SELECT:
			fragment = new SubjectSelectFragment();
			break;
		case DIALOG_TYPE_UPDATE_VERSION:
			fragment = new UpdateVersionFragment();
			break;
		case DIALOG_TYPE_DEVELOPING_HINT:
			fragment = new DevelopingHintFragment();
			break;
		}
		return fragment;
	}

	/**
	 * @param activity
	 * @param key
	 * 
	 * @see #startWithBundle(Activity, short, Bundle)
	 */
	public final static void start(Activity activity, short key) {
		// Passing null means only "KEY" is placed in the intent.
		startWithBundle(activity, key, null);
	}

	/**
	 * @param activity
	 * @param key
	 *            dialog type, one of the DIALOG_TYPE_* constants
	 * @param data
	 *            传递到{@link #createFragment(short)}中处理
	 */
	public final static void startWithBundle(Activity activity, short key, Bundle data) {
		Intent intent = new Intent(activity, CustomDialogActivity.class);
		// "KEY" is written first and putExtras merges afterwards, so a "KEY" entry inside data
		// replaces the dialog type.
		intent.putExtra("KEY", key);
		if (data != null) {
			intent.putExtras(data);
		}
		activity.startActivity(intent);
		// The 0, 0 pair turns off the launch animation.
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
		// The 0, 0 pair also turns off the exit animation, to match the launch.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onUIEvent(short code, Object... rets) {
		switch (code) {
		// Any code other than 130 is ignored.
		case 130:
			// open tiku page 103
			TikuActivity.launch(this, (short) 103);
			break;
		}
	}
}
