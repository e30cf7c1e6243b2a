/*
 * Lets the user mark the note being edited as public or private by writing
 * NoteEditFragment.isPublic and closing. loadData checks the radio matching the current value
 * before setting initialized, so that this initial check does not close the screen; after that,
 * every user pick writes the flag and finishes.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.tiku.R;

/**
 * 设置习题笔记的隐私权限
 * 
 */
public class NotePermissionFragment extends BaseTitleFragment implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup permissionGroup;
	private RadioButton publicRadio;
	private RadioButton lockRadio;

	@Override
	public void loadData() {
		createBackButton();
		setTitle(R.string.tk_note_permiss_title);

		permissionGroup = (RadioGroup) pageRoot.findViewById(R.id.tk_note_permiss_group);
		// The listener is attached before the initial setChecked call, which is why
		// onCheckedChanged waits for initialized.
		permissionGroup.setOnCheckedChangeListener(this);
		publicRadio = (RadioButton) pageRoot.findViewById(R.id.tk_note_permiss_pub_radio);
		lockRadio = (RadioButton) pageRoot.findViewById(R.id.tk_note_permiss_lock_radio);

		if (NoteEditFragment.isPublic) {
			publicRadio.setChecked(true);
		} else {
			lockRadio.setChecked(true);
		}
		// From here on, a change in the radio group is treated as the user's choice.
		initialized = true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tk_note_permiss_pub_radio) {
			if (initialized) {
				NoteEditFragment.isPublic = true;
				finishActivity();
			}
		} else if (checkedId == R.id.tk_note_permiss_lock_radio) {
			if (initialized) {
				NoteEditFragment.isPublic = false;
				finishActivity();
			}
		}
	}

	private boolean initialized = false;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_note_permission;
	}
}
