/*
 * Sets the about page's title and back button and shows the version name from CommonUtil inside
 * the st_version string. Tapping the top-left button finishes the activity.
 */
package com.belrefen.setting.fragment;

import android.view.View;
import android.widget.TextView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.ixberix.tiku.cfa.R;

/**
 * 关于: the app's version.
 */
public class AboutFragment extends BaseTitleFragment {

	@Override
	public void loadData() {
		setTitle(R.string.st_about);
		createBackButton();
		((TextView) pageRoot.findViewById(R.id.st_about_version))
				.setText(getString(R.string.st_version, CommonUtil.getVersionName(activity)));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.st_fm_about;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}
}
