/*
 * Registers a new account in two steps. First a code request to the phone stores a session; then
 * the register request sends the phone, code, username, password and that session. Both requests
 * report to onTaskComplete by code. A successful registration replaces the stored user, binds
 * analytics, reports the event and may open a gift page, then opens the profile page and closes
 * this one.
 */
package com.belrefen.account.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrefen.a.model.UserInfo;
import com.belrefen.account.request.RegisterRequest;
import com.belrefen.account.request.SendMessageRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.common.util.SensorsAnalytics;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.WebViewActivity;

/**
 * 首次注册: phone, SMS code, username and password; then the profile page.
 */
public class RegisterFragment extends BaseTitleFragment implements RequestContext {

	/** SendMessageRequest tag of a registration */
	public static final int TAG_REGISTER = 1;

	private static final short REQ_CODE = 1;
	private static final short REQ_REGISTER = 2;

	private EditText phoneEdit, codeEdit, usernameEdit, passwordEdit;
	private SendMessageRequest codeRequest;
	private RegisterRequest registerRequest;
	/** sessionId of the last code sent */
	private String smsSession;

	@Override
	public void loadData() {
		setTitle(R.string.ac_register);
		createBackButton();
		phoneEdit = (EditText) pageRoot.findViewById(R.id.ac_reg_phone);
		codeEdit = (EditText) pageRoot.findViewById(R.id.ac_reg_code);
		usernameEdit = (EditText) pageRoot.findViewById(R.id.ac_reg_username);
		passwordEdit = (EditText) pageRoot.findViewById(R.id.ac_reg_password);
		pageRoot.findViewById(R.id.ac_reg_get_code).setOnClickListener(this);
		pageRoot.findViewById(R.id.ac_reg_btn).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_register;
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so both buttons check the same trimmed number.
		String phone = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.ac_reg_get_code:
			// No loading is shown for the code request; only its result toast follows.
			if (checkPhone(phone)) {
				codeRequest = new SendMessageRequest(phone, TAG_REGISTER, this, REQ_CODE);
				codeRequest.start();
			}
			break;
		case R.id.ac_reg_btn:
			String code = codeEdit.getText().toString().trim();
			String username = usernameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString();
			// The phone is checked first, and its own toast shows instead of the code or field
			// checks.
			if (!checkPhone(phone)) {
				return;
			}
			// Without a session from a successful code request, the form is refused even when a
			// code has been typed.
			if (smsSession == null || TextUtils.isEmpty(code)) {
				showToast(R.string.ac_err_code_empty);
			} else if (TextUtils.isEmpty(username)) {
				showToast(R.string.ac_input_username);
			} else if (TextUtils.isEmpty(password)) {
				showToast(R.string.ac_err_password_empty);
			} else {
				CommonUtil.hideKeyboard(activity);
				showLoading();
				registerRequest = new RegisterRequest(phone, code, username, password, smsSession, this, REQ_REGISTER);
				registerRequest.start();
			}
			break;
		}
	}

	/**
	 * Returns true only for a non-empty, valid mobile number. It tests emptiness first and then
	 * format, with a separate toast for each failure.
	 */
	private boolean checkPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			showToast(R.string.ac_err_phone_is_notnull);
			return false;
		}
		if (!CommonUtil.isMobileNumber(phone)) {
			showToast(R.string.ac_err_phone);
			return false;
		}
		return true;
	}

	@Override
	public void onTaskComplete(short code) {
		hideLoading();
		if (code == REQ_CODE) {
			if (codeRequest.getStatus() == 100) {
				// Each successful request replaces the session, so registration uses the session
				// of the latest code sent.
				smsSession = codeRequest.getSessionId();
				showToast(R.string.ac_code_sent);
			} else {
				showToast(codeRequest.getRet());
			}
			return;
		}
		if (registerRequest.getStatus() != 100) {
			showToast(registerRequest.getRet());
			return;
		}
		UserInfo.getInstance().replaceAndSave(activity, registerRequest.getUserInfo());
		SensorsAnalytics.bindUserId(activity.getApplicationContext());
		EventStats.reportAccountStats(activity, EventStats.ACTION_REGISTER);
		// The gift page opens only when the server flags a gift and returns a non-empty URL; the
		// profile page starts after it either way.
		if (registerRequest.registeredGift && !TextUtils.isEmpty(registerRequest.giftUrl)) {
			WebViewActivity.start(registerRequest.giftUrl, activity);
		}
		AccountActivity.start(activity, AccountActivity.PAGE_PROFILE);
		finishActivity();
	}

	@Override
	public void release() {
		CommonUtil.release(codeRequest, registerRequest);
	}
}
