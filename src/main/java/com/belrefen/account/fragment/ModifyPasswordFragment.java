/*
 * Changes the password in one of two modes, chosen once in loadData by whether someone is signed
 * in. When signed in, it sends the old and new passwords. When signed out, it completes recovery
 * with the phone and session stored by ForgotPasswordFragment and the code stored by
 * VerifyCodeFragment. Both modes check the same fields in onClick and close the page when
 * onTaskComplete sees status 100.
 */
package com.belrefen.account.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrefen.a.model.UserInfo;
import com.belrefen.account.request.ForgetPasswordRequest;
import com.belrefen.account.request.ModifyPasswordRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.EventStats;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

/**
 * 修改密码: logged in, the old password and a new one; logged out, the new password of the
 * recovery begun on ForgotPasswordFragment (phone, code and sessionId from it and VerifyCodeFragment).
 */
public class ModifyPasswordFragment extends BaseTitleFragment implements RequestContext {

	private static final short REQ_FORGET = 1;
	private static final short REQ_MODIFY = 2;

	private EditText oldEdit, newEdit, confirmEdit;
	/**
	 * Read only in loadData, so signing in or out while the page is open does not switch modes.
	 */
	private boolean loggedIn;
	private ForgetPasswordRequest forgetRequest;
	private ModifyPasswordRequest modifyRequest;

	@Override
	public void loadData() {
		setTitle(R.string.ac_modify_password);
		createBackButton();
		loggedIn = UserInfo.getInstance().isLoggedIn();
		oldEdit = (EditText) pageRoot.findViewById(R.id.ac_pwd_old);
		newEdit = (EditText) pageRoot.findViewById(R.id.ac_pwd_new);
		confirmEdit = (EditText) pageRoot.findViewById(R.id.ac_pwd_confirm);
		// When signed out, the old-password field is hidden and its text is not checked.
		oldEdit.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		pageRoot.findViewById(R.id.ac_pwd_submit).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_modify_password;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.ac_pwd_submit:
			String oldPassword = oldEdit.getText().toString();
			String newPassword = newEdit.getText().toString();
			// Example: signed out with the old field empty and new "abc", this check passes;
			// signed in with the old field empty, it fails.
			if ((loggedIn && TextUtils.isEmpty(oldPassword)) || TextUtils.isEmpty(newPassword)) {
				showToast(R.string.ac_err_password_empty);
			} else if (!newPassword.equals(confirmEdit.getText().toString())) {
				showToast(R.string.ac_err_password_mismatch);
			} else {
				CommonUtil.hideKeyboard(activity);
				showLoading();
				if (loggedIn) {
					modifyRequest = new ModifyPasswordRequest(oldPassword, newPassword, this, REQ_MODIFY);
					modifyRequest.start();
				} else {
					// These static fields hold whatever the recovery pages last stored in this
					// process.
					forgetRequest = new ForgetPasswordRequest(activity, ForgotPasswordFragment.phone,
							VerifyCodeFragment.code, newPassword, ForgotPasswordFragment.smsSession, this, REQ_FORGET);
					forgetRequest.start();
				}
			}
			break;
		}
	}

	@Override
	public void onTaskComplete(short code) {
		hideLoading();
		// Only the modify request uses REQ_MODIFY; any other code is treated as the recovery
		// request.
		if (code == REQ_MODIFY) {
			showToast(modifyRequest.getRet());
			if (modifyRequest.getStatus() == 100) {
				finishActivity();
			}
			return;
		}
		showToast(forgetRequest.getRet());
		if (forgetRequest.getStatus() == 100) {
			// Only the recovery path reports an account event.
			EventStats.reportAccountStats(activity, EventStats.ACTION_FIND_PASSWORD);
			finishActivity();
		}
	}

	@Override
	public void release() {
		CommonUtil.release(forgetRequest, modifyRequest);
	}
}
