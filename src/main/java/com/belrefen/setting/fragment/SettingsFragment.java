/*
 * Runs the settings page. loadData sets the push switch from preferences, shows the cache size and
 * wires the click targets. onClick clears the cache, starts an update check, opens the about page
 * or logs out. The update check goes through RequestManager with this fragment as the request
 * context. onTaskComplete reads the result from RequestManager's shared flag, and release hands
 * the version request to CommonUtil.release.
 */
package com.belrefen.setting.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrefen.a.model.UserInfo;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.common.util.FileUtils;
import com.belrefen.common.util.PrefUtil;
import com.belrefen.util.RequestManager;
import com.belrefen.util.http.RequestContext;
import com.ixberix.tiku.cfa.R;
import com.ixberix.tiku.cfa.SettingsActivity;

import java.io.File;

/**
 * 设置: push switch, cache size and clearing, update check, about, logout.
 */
public class SettingsFragment extends BaseTitleFragment implements RequestContext,
		CompoundButton.OnCheckedChangeListener {

	private static final short REQ_VERSION = 1;

	private TextView cacheText;

	@Override
	public void loadData() {
		setTitle(R.string.st_settings);
		createBackButton();
		CheckBox pushSwitch = (CheckBox) pageRoot.findViewById(R.id.st_push_switch);
		// Push defaults to on when the preference has never been stored.
		pushSwitch.setChecked(PrefUtil.getBoolean(activity, PrefUtil.KEY_OPEN_PUSH, true));
		pushSwitch.setOnCheckedChangeListener(this);
		cacheText = (TextView) pageRoot.findViewById(R.id.st_cache_size);
		showCacheSize();
		View logout = pageRoot.findViewById(R.id.st_logout);
		// The logout entry is shown only for a logged-in user, but its click listener is set
		// either way.
		logout.setVisibility(UserInfo.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
		int[] ids = { R.id.st_cache_layout, R.id.st_update, R.id.st_about, R.id.st_logout };
		for (int id : ids) {
			pageRoot.findViewById(id).setOnClickListener(this);
		}
	}

	/** the whole disk cache: pictures, request cache, pages, downloads */
	private File cacheDir() {
		return FileUtils.getDiskCacheDir(activity, "");
	}

	private void showCacheSize() {
		cacheText.setText(getString(R.string.st_cache_size, FileUtils.formatFileSize(FileUtils.calculateSize(cacheDir()))));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.st_fm_settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// read by BaseActivity and the splash before starting push
		PrefUtil.putBoolean(activity, PrefUtil.KEY_OPEN_PUSH, isChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gen_btn_topleft:
			finishActivity();
			break;
		case R.id.st_cache_layout:
			FileUtils.deleteFile(cacheDir());
			// The size is read again after deleting, so the label shows what actually remains
			// rather than assuming zero.
			showCacheSize();
			showToast(R.string.st_cache_cleared);
			break;
		case R.id.st_update:
			RequestManager.getInstance().setContext(activity).checkVersion(this, REQ_VERSION);
			break;
		case R.id.st_about:
			SettingsActivity.start(activity, SettingsActivity.PAGE_ABOUT);
			break;
		case R.id.st_logout:
			UserInfo.getInstance().clearUser(activity);
			finishActivity();
			break;
		}
	}

	@Override
	public void onTaskComplete(short code) {
		// Any type other than success counts as a network error. On success, RequestManager's
		// updateAvailable flag chooses between the update dialog and the latest-version toast.
		if (ApiResponse.getType(code) != ApiResponse.TYPE_SUCCESS) {
			showToast(R.string.gen_network_error);
		} else if (RequestManager.getInstance().updateAvailable) {
			RequestManager.getInstance().showUpdateDialog(activity);
		} else {
			showToast(R.string.st_latest_version);
		}
	}

	@Override
	public void release() {
		CommonUtil.release(RequestManager.getInstance().versionRequest);
	}
}
