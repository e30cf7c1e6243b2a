/*
 * Second step of password recovery. It shows which phone the code went to, lets the user resend
 * the code, and stores the typed code in a static field before opening the modify-password page.
 * Resending uses the phone and tag from ForgotPasswordFragment, and on success it replaces that
 * class's session so the last code sent stays paired with its session.
 */
package com.belrefen.account.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrefen.account.request.SendMessageRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.R;

/**
 * 忘记密码输入验证码: the code sent to ForgotPasswordFragment.phone, handed on to the modify-password page.
 */
public class VerifyCodeFragment extends BaseTitleFragment implements RequestContext {

	/** Hand-off to the modify-password page: the code typed. */
	public static String code;

	private static final short REQ_RESEND = 1;

	private EditText codeEdit;
	private SendMessageRequest codeRequest;

	@Override
	public void loadData() {
		setTitle(R.string.ac_verify_code);
		createBackButton();
		((TextView) pageRoot.findViewById(R.id.ac_verify_hint))
				.setText(getString(R.string.ac_code_sent_to, ForgotPasswordFragment.phone));
		codeEdit = (EditText) pageRoot.findViewById(R.id.ac_verify_code);
		pageRoot.findViewById(R.id.ac_verify_resend).setOnClickListener(this);
		pageRoot.findViewById(R.id.ac_verify_next).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_verify_code;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.ac_verify_resend:
			// No loading is shown for a resend, so onTaskComplete has none to hide.
			codeRequest = new SendMessageRequest(ForgotPasswordFragment.phone, ForgotPasswordFragment.TAG_FORGOT, this,
					REQ_RESEND);
			codeRequest.start();
			break;
		case R.id.ac_verify_next:
			String text = codeEdit.getText().toString().trim();
			// Only emptiness is checked here; the code is sent to the server together with the new
			// password on the next page.
			if (TextUtils.isEmpty(text)) {
				showToast(R.string.ac_err_code_empty);
			} else {
				// Stored before the next page starts so ModifyPasswordFragment can read it.
				code = text;
				AccountActivity.start(activity, AccountActivity.PAGE_MODIFY_PASSWORD);
				finishActivity();
			}
			break;
		}
	}

	@Override
	public void onTaskComplete(short type) {
		// Only the resend reports here, so the type argument is not read.
		if (codeRequest.getStatus() == 100) {
			ForgotPasswordFragment.smsSession = codeRequest.getSessionId();
			showToast(R.string.ac_code_sent);
		} else {
			showToast(codeRequest.getRet());
		}
	}

	@Override
	public void release() {
		CommonUtil.release(codeRequest);
	}
}
