/*
 * Starts password recovery. It checks the phone number, asks for a code to be sent to it, and on
 * success opens the verify-code page and closes itself. The number and the code's session are kept
 * in public static fields so the pages that follow can read them.
 */
package com.belrefen.account.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrefen.account.request.SendMessageRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.R;

/**
 * 忘记密码: sends a code to the phone, then the code page and the new password page.
 */
public class ForgotPasswordFragment extends BaseTitleFragment implements RequestContext {

	/** SendMessageRequest tag of a password recovery */
	public static final int TAG_FORGOT = 2;

	/** Hand-off to the verify-code and modify-password pages: the phone and the sessionId of the code sent to it. */
	public static String phone;
	public static String smsSession;

	private static final short REQ_CODE = 1;

	private EditText phoneEdit;
	private SendMessageRequest codeRequest;

	@Override
	public void loadData() {
		setTitle(R.string.ac_forgot_password);
		createBackButton();
		phoneEdit = (EditText) pageRoot.findViewById(R.id.ac_forgot_phone);
		pageRoot.findViewById(R.id.ac_forgot_next).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_forgot_password;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.ac_forgot_next:
			String number = phoneEdit.getText().toString().trim();
			// An empty field and a badly formed number get different messages; only a valid number
			// is sent.
			if (TextUtils.isEmpty(number)) {
				showToast(R.string.ac_err_phone_is_notnull);
			} else if (!CommonUtil.isMobileNumber(number)) {
				showToast(R.string.ac_err_phone);
			} else {
				// Stored before the request returns, so a failed attempt still leaves the latest
				// number here.
				phone = number;
				showLoading();
				codeRequest = new SendMessageRequest(number, TAG_FORGOT, this, REQ_CODE);
				codeRequest.start();
			}
			break;
		}
	}

	@Override
	public void onTaskComplete(short code) {
		hideLoading();
		if (codeRequest.getStatus() != 100) {
			showToast(codeRequest.getRet());
			return;
		}
		// Replaced on each success; VerifyCodeFragment writes it again when a code is resent.
		smsSession = codeRequest.getSessionId();
		// The verify page starts before this one finishes, so recovery moves forward instead of
		// back to the previous page.
		AccountActivity.start(activity, AccountActivity.PAGE_VERIFY_CODE);
		finishActivity();
	}

	@Override
	public void release() {
		CommonUtil.release(codeRequest);
	}
}
