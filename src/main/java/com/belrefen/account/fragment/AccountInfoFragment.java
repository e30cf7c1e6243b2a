/*
 * Shows and edits the signed-in user's account. loadData binds the views and sends every listed
 * button to onClick, and onResume refills the fields from the UserInfo singleton each time the
 * page returns. Avatar, city and password open other AccountActivity pages, while nickname and
 * phone are saved here through requests that report back to onTaskComplete by their short code.
 * Changing the phone takes two steps in order: a code request stores smsSession, and only then can
 * the phone save send the number, the typed code and that session. Each successful result is
 * written into UserInfo and persisted with saveUser.
 */
package com.belrefen.account.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.account.request.ModifyPhoneRequest;
import com.belrefen.account.request.SaveNicknameRequest;
import com.belrefen.account.request.SendMessageRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.RequestContext;
import com.bumptech.glide.Glide;
import com.ixberix.tiku.cfa.AccountActivity;
import com.ixberix.tiku.cfa.R;

/**
 * 我的账户信息: avatar, nickname, city, phone binding, password and logout.
 */
public class AccountInfoFragment extends BaseTitleFragment implements RequestContext {

	/** SendMessageRequest tag of a phone change */
	public static final int TAG_MODIFY_PHONE = 3;

	/**
	 * Request codes passed to each request and handed back to onTaskComplete, which switches on
	 * them to know which request's fields to read.
	 */
	private static final short REQ_NICKNAME = 1;
	private static final short REQ_CODE = 2;
	private static final short REQ_PHONE = 3;

	private ImageView avatarImage;
	private EditText nicknameEdit, phoneEdit, codeEdit;
	private TextView cityText;
	private SaveNicknameRequest nicknameRequest;
	private SendMessageRequest codeRequest;
	private ModifyPhoneRequest phoneRequest;
	/**
	 * Session returned by a successful code request. It stays null until then, which blocks the
	 * phone save.
	 */
	private String smsSession;

	@Override
	public void loadData() {
		setTitle(R.string.ac_account_info);
		createBackButton();
		avatarImage = (ImageView) pageRoot.findViewById(R.id.ac_info_avatar);
		nicknameEdit = (EditText) pageRoot.findViewById(R.id.ac_info_nickname);
		cityText = (TextView) pageRoot.findViewById(R.id.ac_info_city);
		phoneEdit = (EditText) pageRoot.findViewById(R.id.ac_info_phone);
		codeEdit = (EditText) pageRoot.findViewById(R.id.ac_info_code);
		int[] ids = { R.id.ac_info_avatar, R.id.ac_info_nickname_save, R.id.ac_info_city, R.id.ac_info_get_code,
				R.id.ac_info_phone_save, R.id.ac_info_password, R.id.ac_info_logout };
		for (int id : ids) {
			pageRoot.findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Shows the user again when back from the avatar or city page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		UserInfo user = UserInfo.getInstance();
		nicknameEdit.setText(user.getNickname());
		// Once a code has been requested, the phone field holds the new number being bound, so
		// resuming does not overwrite it with the stored phone.
		if (codeRequest == null) {
			phoneEdit.setText(user.getPhone());
		}
		cityText.setText(user.getCity());
		Glide.with(this).load(user.getAvatarUrlWithTimestamp()).placeholder(R.drawable.ac_default_avatar)
				.error(R.drawable.ac_default_avatar).into(avatarImage);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_account_info;
	}

	@Override
	public void onClick(View v) {
		// Trimmed once here and used by both the code request and the phone save.
		String phone = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.ac_info_avatar:
			AccountActivity.start(activity, AccountActivity.PAGE_AVATAR);
			break;
		case R.id.ac_info_city:
			AccountActivity.start(activity, AccountActivity.PAGE_CITY);
			break;
		case R.id.ac_info_password:
			AccountActivity.start(activity, AccountActivity.PAGE_MODIFY_PASSWORD);
			break;
		case R.id.ac_info_nickname_save:
			String nickname = nicknameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				showToast(R.string.ac_err_nickname_empty);
				return;
			}
			showLoading();
			nicknameRequest = new SaveNicknameRequest(nickname, this, REQ_NICKNAME);
			nicknameRequest.start();
			break;
		case R.id.ac_info_get_code:
			if (!CommonUtil.isMobileNumber(phone)) {
				showToast(R.string.ac_err_phone);
				return;
			}
			codeRequest = new SendMessageRequest(phone, TAG_MODIFY_PHONE, this, REQ_CODE);
			codeRequest.start();
			break;
		case R.id.ac_info_phone_save:
			String code = codeEdit.getText().toString().trim();
			// The save needs both a session from a successful code request and a typed code; if
			// either is missing, the same empty-code toast shows.
			if (smsSession == null || TextUtils.isEmpty(code)) {
				showToast(R.string.ac_err_code_empty);
				return;
			}
			showLoading();
			phoneRequest = new ModifyPhoneRequest(phone, code, smsSession, this, REQ_PHONE);
			phoneRequest.start();
			break;
		case R.id.ac_info_logout:
			// Logging out clears the stored user and closes the page without sending any request.
			UserInfo.getInstance().clearUser(activity);
			finishActivity();
			break;
		}
	}

	@Override
	public void onTaskComplete(short code) {
		hideLoading();
		UserInfo user = UserInfo.getInstance();
		switch (code) {
		case REQ_NICKNAME:
			showToast(nicknameRequest.ret);
			// Status 100 is the success case. Only then is the nickname the request carried
			// written into UserInfo and saved, while the server's message toast shows either way.
			if (nicknameRequest.status == 100) {
				user.setNickname(nicknameRequest.nickname);
				user.saveUser(activity);
			}
			break;
		case REQ_CODE:
			if (codeRequest.getStatus() == 100) {
				smsSession = codeRequest.getSessionId();
				showToast(R.string.ac_code_sent);
			} else {
				showToast(codeRequest.getRet());
			}
			break;
		case REQ_PHONE:
			showToast(phoneRequest.getRet());
			if (phoneRequest.getStatus() == 100) {
				// The phone stored is the field's current text, trimmed the same way as in
				// onClick.
				user.setPhone(phoneEdit.getText().toString().trim());
				user.saveUser(activity);
			}
			break;
		}
	}

	@Override
	public void release() {
		// Passes all three requests; any that was never started is still null at this point.
		CommonUtil.release(nicknameRequest, codeRequest, phoneRequest);
	}
}
