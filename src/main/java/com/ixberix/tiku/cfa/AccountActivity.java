/*
 * Hosts one account page at a time, such as login, registration, password recovery, profile,
 * avatar, city or account info. createIntent stores a PAGE_* key under the "KEY" extra, and
 * createFragment maps such a key to a new fragment. start opens the activity with a left slide,
 * and finish closes it with the matching right slide.
 */
package com.ixberix.tiku.cfa;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belrefen.account.fragment.AccountInfoFragment;
import com.belrefen.account.fragment.AvatarFragment;
import com.belrefen.account.fragment.CityFragment;
import com.belrefen.account.fragment.ForgotPasswordFragment;
import com.belrefen.account.fragment.LoginFragment;
import com.belrefen.account.fragment.ModifyPasswordFragment;
import com.belrefen.account.fragment.ProfileFragment;
import com.belrefen.account.fragment.RegisterFragment;
import com.belrefen.account.fragment.VerifyCodeFragment;
import com.belrefen.common.base.BaseSingleFragmentActivity;
import com.belrefen.common.base.BaseTitleFragment;

/**
 * 账户Activity
 * 
 */
public class AccountActivity extends BaseSingleFragmentActivity {

	/** 登录 */
	public static final short PAGE_LOGIN = 1;
	/** 首次注册 */
	public static final short PAGE_REGISTER = 2;
	/** 忘记密码 */
	public static final short PAGE_FORGOT_PASSWORD = 3;

	/** 首次注册二次确认 */
	public static final short PAGE_REGISTER_CONFIRM = 11;
	/** 忘记密码输入验证码 */
	public static final short PAGE_VERIFY_CODE = 12;
	/** 忘记密码灵活注册修改密码 */
	public static final short PAGE_MODIFY_PASSWORD = 13;
	/** 补充资料页面 */
	public static final short PAGE_PROFILE = 14;
	/** 头像选择 */
	public static final short PAGE_AVATAR = 15;
	/** 城市选择 */
	public static final short PAGE_CITY = 16;
	/** 灵活注册修改密码 */
	public static final short PAGE_FLEXIBLE_REGISTER_PASSWORD = 17;
	/** 我的账户信息 */
	public static final short PAGE_ACCOUNT_INFO = 20;

	/**
	 * Maps a page key to a fresh fragment. PAGE_REGISTER_CONFIRM, PAGE_FLEXIBLE_REGISTER_PASSWORD and any other key without a case
	 * return null.
	 */
	@Override
	protected Fragment createFragment(short key) {
		BaseTitleFragment fm = null;
		switch (key) {
		case PAGE_LOGIN:
			fm = new LoginFragment();
			break;
		case PAGE_REGISTER:
			fm = new RegisterFragment();
			break;
		case PAGE_FORGOT_PASSWORD:
			fm = new ForgotPasswordFragment();
			break;
		case PAGE_VERIFY_CODE:
			fm = new VerifyCodeFragment();
			break;
		case PAGE_MODIFY_PASSWORD:
			fm = new ModifyPasswordFragment();
			break;
		case PAGE_PROFILE:
			fm = new ProfileFragment();
			break;
		case PAGE_AVATAR:
			fm = new AvatarFragment();
			break;
		case PAGE_CITY:
			fm = new CityFragment();
			break;
		case PAGE_ACCOUNT_INFO:
			fm = new AccountInfoFragment();
			break;
		}
		return fm;
	}

	/**
	 * @param activity
	 * @param key
	 *            a shortcut to get an intent</br>
	 */
	public final static Intent createIntent(Activity activity, short key) {
		// The key goes in as a short extra, so it must be read back under "KEY" as a short.
		// Android's int getter, for example, returns its default for a short value.
		Intent intent = new Intent();
		intent.putExtra("KEY", key);
		// setClass after putExtra gives the same intent as passing the class to the constructor.
		intent.setClass(activity, AccountActivity.class);
		return intent;
	}

	/**
	 * @param activity
	 * @param key
	 * 
	 * @see #createIntent
	 */
	public final static void start(Activity activity, short key) {
		// overridePendingTransition has to follow startActivity directly so that left_in and
		// left_out apply to this launch instead of the default animation.
		activity.startActivity(createIntent(activity, key));
		activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	@Override
	public void finish() {
		// The right_in and right_out pair runs right after super.finish, so the exit slide mirrors
		// the left slide used by start.
		super.finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

}
