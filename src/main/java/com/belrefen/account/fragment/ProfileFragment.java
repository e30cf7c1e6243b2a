/*
 * Collects work status, study time and city and saves them with one request; the skip action
 * closes the page like back. The city field starts from UserInfo, and the trimmed city that was
 * sent is stored back into UserInfo only after the server reports status 100.
 */
package com.belrefen.account.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrefen.a.model.UserInfo;
import com.belrefen.account.request.SaveStudyInfoRequest;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;

/**
 * 补充资料: work status, study time and city, shown after registering.
 */
public class ProfileFragment extends BaseTitleFragment implements RequestContext {

	private static final short REQ_SAVE = 1;

	private Spinner workSpinner, timeSpinner;
	private EditText cityEdit;
	private SaveStudyInfoRequest saveRequest;
	/**
	 * City sent with the pending request, stored into UserInfo on success.
	 */
	private String city;

	@Override
	public void loadData() {
		setTitle(R.string.ac_profile);
		createBackButton();
		createTextAction(R.string.ac_skip).setOnClickListener(this);
		workSpinner = (Spinner) pageRoot.findViewById(R.id.ac_profile_work);
		timeSpinner = (Spinner) pageRoot.findViewById(R.id.ac_profile_time);
		cityEdit = (EditText) pageRoot.findViewById(R.id.ac_profile_city);
		cityEdit.setText(UserInfo.getInstance().getCity());
		pageRoot.findViewById(R.id.ac_profile_submit).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_fm_profile;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
		// The right-hand action shares the back button's case, so skipping closes the page without
		// saving anything.
		case R.id.gen_btn_topright:
			finishActivity();
			break;
		case R.id.ac_profile_submit:
			city = cityEdit.getText().toString().trim();
			// Only the city is required; the spinners are sent as they are selected.
			if (TextUtils.isEmpty(city)) {
				showToast(R.string.ac_err_city_empty);
				return;
			}
			showLoading();
			// codes are the 1-based positions in ac_work_status and ac_time_type
			saveRequest = new SaveStudyInfoRequest(this, REQ_SAVE, workSpinner.getSelectedItemPosition() + 1,
					timeSpinner.getSelectedItemPosition() + 1, city);
			saveRequest.start();
			break;
		}
	}

	@Override
	public void onTaskComplete(short code) {
		hideLoading();
		showToast(saveRequest.ret);
		// Status 100 is the success case; on any other status the server message shows and the
		// page stays open.
		if (saveRequest.status == 100) {
			UserInfo.getInstance().setCity(city);
			UserInfo.getInstance().saveUser(activity);
			finishActivity();
		}
	}

	@Override
	public void release() {
		CommonUtil.release(saveRequest);
	}
}
