/*
 * Signs the user in, either with an account and password or through a social platform, and closes
 * once a sign-in succeeds. Password login goes straight from onClick to a LoginRequest. Platform
 * login asks ShareSDK for the user, and the platform's answer in onComplete starts an
 * OtherLoginRequest. Both requests end in onTaskComplete, which stores the returned user in
 * UserInfo, binds the analytics user id, reports the source and closes. onResume also closes the
 * page when someone signed in on a page opened from here, which shows as a session id different
 * from the one saved in loadData.
 */
package com.belrefen.account.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrefen.a.model.UserInfo;
import com.belrefen.account.request.LoginRequest;
import com.belrefen.account.request.OtherLoginRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.common.util.SensorsAnalytics;
import com.belrefen.session.UserStore;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.R;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 登录: phone or username with password, or a WeChat/QQ/Weibo account.
 */
public class LoginFragment extends BaseTitleFragment implements RequestContext, PlatformActionListener {

	private static final short REQ_LOGIN = 1;
	private static final short REQ_OTHER_LOGIN = 2;

	private EditText accountEdit;
	private EditText passwordEdit;
	private LoginRequest loginRequest;
	private OtherLoginRequest otherLoginRequest;
	/** EventStats source of the platform being signed in with */
	private String otherSource;
	/** the session when the page opened: a newer one means someone signed in from a page opened here */
	private String openedSession;

	@Override
	public void loadData() {
		setTitle(R.string.ac_login);
		createBackButton();
		accountEdit = (EditText) pageRoot.findViewById(R.id.ac_login_account);
		passwordEdit = (EditText) pageRoot.findViewById(R.id.ac_login_password);
		// UserStore keeps the last phone after logout.
		accountEdit.setText(UserStore.getPhone(activity));
		// Captured once when the page is built; onResume compares against it.
		openedSession = UserInfo.getInstance().getSessionId();
		int[] ids = { R.id.ac_login_btn, R.id.ac_login_register, R.id.ac_login_forgot, R.id.ac_login_weixin,
				R.id.ac_login_qq, R.id.ac_login_weibo };
		for (int id : ids) {
			pageRoot.findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Closes once someone has signed in, as when back from registering.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Example: opened while signed in with session A and resumed still holding A, the page
		// stays; after registering sets session B, it closes. isLoggedIn is checked first, so the
		// session id is compared only while someone is signed in.
		if (UserInfo.getInstance().isLoggedIn() && !UserInfo.getInstance().getSessionId().equals(openedSession)) {
			finishActivity();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_login;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.ac_login_btn:
			String account = accountEdit.getText().toString().trim();
			// The password is not trimmed, so leading or trailing spaces are sent as typed.
			String password = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(account)) {
				showToast(R.string.ac_err_account_empty);
			} else if (TextUtils.isEmpty(password)) {
				showToast(R.string.ac_err_password_empty);
			} else {
				CommonUtil.hideKeyboard(activity);
				showLoading();
				// The device id and the push registration id are sent along with the account and
				// password.
				loginRequest = new LoginRequest(account, password, CommonUtil.getDeviceId(activity),
						UmengRegistrar.getRegistrationId(activity), this, REQ_LOGIN);
				loginRequest.start();
			}
			break;
		case R.id.ac_login_register:
			AccountActivity.start(activity, AccountActivity.PAGE_REGISTER);
			break;
		case R.id.ac_login_forgot:
			AccountActivity.start(activity, AccountActivity.PAGE_FORGOT_PASSWORD);
			break;
		case R.id.ac_login_weixin:
			// The source is set before the platform call so onTaskComplete can report it after the
			// asynchronous round trip.
			otherSource = EventStats.SOURCE_WEIXIN;
			otherLogin("Wechat");
			break;
		case R.id.ac_login_qq:
			otherSource = EventStats.SOURCE_QQ;
			otherLogin("QQ");
			break;
		case R.id.ac_login_weibo:
			otherSource = EventStats.SOURCE_WEIBO;
			otherLogin("SinaWeibo");
			break;
		}
	}

	private void otherLogin(String name) {
		// The SDK is initialised before each platform lookup. showUser asks the platform for user
		// info, and the answer arrives through the listener methods below.
		ShareSDK.initSDK(activity);
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(this);
		platform.showUser(null);
	}

	/**
	 * The platform may answer on its own thread, so the request starts from the main thread.
	 */
	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again because activity can change between posting the Runnable and
				// running it.
				if (activity == null) {
					return;
				}
				// platfrom: 1 WeChat, 2 QQ, 3 Weibo
				String name = platform.getName();
				// Any name other than Wechat or QQ maps to 3.
				int platfrom = "Wechat".equals(name) ? 1 : "QQ".equals(name) ? 2 : 3;
				showLoading();
				// The platform's stored user id, name and icon are sent as the third-party
				// identity.
				otherLoginRequest = new OtherLoginRequest(platfrom, activity, platform.getDb().getUserId(),
						platform.getDb().getUserName(), platform.getDb().getUserIcon(), LoginFragment.this,
						REQ_OTHER_LOGIN);
				otherLoginRequest.start();
			}
		});
	}

	/**
	 * No loading is shown before onComplete, so an error or a cancel has nothing to undo and is
	 * ignored.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	@Override
	public void onTaskComplete(short code) {
		hideLoading();
		UserInfo user;
		String source;
		// Any code other than REQ_LOGIN is handled as a platform login.
		if (code == REQ_LOGIN) {
			if (loginRequest.getStatus() != 100) {
				showToast(loginRequest.getRet());
				return;
			}
			user = loginRequest.getUserInfo();
			source = EventStats.ACTION_LOGIN;
		} else {
			if (otherLoginRequest.getStatus() != 100) {
				showToast(otherLoginRequest.getRet());
				return;
			}
			user = otherLoginRequest.getUserInfo();
			source = otherSource;
		}
		// The returned user replaces the singleton's data and is saved before analytics bind to
		// it.
		UserInfo.getInstance().replaceAndSave(activity, user);
		SensorsAnalytics.bindUserId(activity.getApplicationContext());
		EventStats.reportAccountStats(activity, source);
		finishActivity();
	}

	@Override
	public void release() {
		CommonUtil.release(loginRequest, otherLoginRequest);
	}
}
