/*
 * Edits the user's note on the question in ExamState.getMain().currentQuestion. loadData fills the
 * editor from QuestionNotesFragment.currentNote and sets the static isPublic flag;
 * NotePermissionFragment changes that flag while this screen is paused, and onResume redraws the
 * permission button from it. save checks the text, picks the item id and starts NoteHandleTask.
 * onTaskComplete merges the result into the note, hands it back through
 * QuestionNotesFragment.pendingNote and finishes.
 */
package com.belrefen.tiku.fragment;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.StudyProgress;
import com.belrefen.tiku.exam.NoteHandleTask;
import com.belrefen.util.http.RequestContext;
import com.belrefen.util.ui.view.RoundRectButton;

/**
 * 编辑笔记
 * 
 */
public class NoteEditFragment extends BaseTitleFragment implements TextWatcher, RequestContext {

	private EditText contentEdit;
	private TextView countText, saveButton;
	// 输入最大字符数
	private static final int MAX_LENGTH = 500;
	/**
	 * COLOR_NORMAL colors the remaining-character counter, and COLOR_OVERFLOW is used once the
	 * counter goes below zero.
	 */
	private static final int COLOR_NORMAL = 0xff89cde0;
	private static final int COLOR_OVERFLOW = 0xffff0000;

	/**
	 * The save request is started with this id, and onTaskComplete compares against it directly.
	 */
	private static final short TASK_SAVE = 0x100;

	@Override
	public void loadData() {
		setTitle(R.string.tk_note_title);
		createBackButton();

		// The action's clicks arrive in onClick under the id gen_btn_topright, which calls save().
		saveButton = (TextView) createTextAction(R.string.gen_save);
		saveButton.setOnClickListener(this);

		contentEdit = (EditText) pageRoot.findViewById(R.id.tk_note_edit);
		contentEdit.addTextChangedListener(this);

		countText = (TextView) pageRoot.findViewById(R.id.tk_note_input_num);

		permissionButton = (RoundRectButton) pageRoot.findViewById(R.id.tk_note_permiss_btn);
		permissionButton.setCorner(12);
		permissionButton.setBgColor(0xffeaeaea);
		permissionButton.setOnClickListener(this);

		question = ExamState.getMain().currentQuestion;
		if (question == null) {
			finishActivity();
		}

		// This is the same object the notes list holds, so an in-place update in onTaskComplete is
		// seen by that list.
		note = QuestionNotesFragment.currentNote;
		if (note != null && note.getContent() != null) {
			String rawContent = note.getContent();
			// setText fires afterTextChanged, which refreshes the counter, so only the empty
			// branch has to call updateCount itself.
			contentEdit.setText(rawContent);

			isPublic = note.isPublic();
		} else {
			// A new note defaults to public.
			isPublic = true;
			updateCount(0);
		}
		lastPublic = isPublic;
	}

	@Override
	public void onResume() {
		super.onResume();

		// isPublic is static and may have been changed on the permission screen, so the button
		// icon and label are rebuilt on every resume.
		int resId = isPublic ? R.drawable.tk_note_pub : R.drawable.tk_note_lock;
		int strId = isPublic ? R.string.tk_note_pub : R.string.tk_note_lock;
		Drawable dwIcon = getResources().getDrawable(resId);
		dwIcon.setBounds(0, 0, dwIcon.getMinimumWidth(), dwIcon.getMinimumHeight());
		permissionButton.setCompoundDrawables(dwIcon, null, null, null);
		permissionButton.setText(strId);

		if (lastPublic != isPublic) {
			lastPublic = isPublic;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			CommonUtil.hideKeyboard(activity);
			finishActivity();
		} else if (id == R.id.tk_note_permiss_btn) {
			// Code 202 with event 5 leaves this screen; the chosen value comes back only through
			// the static isPublic.
			ExamState.currentCode = 202;
			sendEvent((short) 5);
		} else if (id == R.id.gen_btn_topright) {
			save();
		}
	}

	private void save() {
		String strContent = contentEdit.getText().toString();
		// Empty text and text over 500 characters are rejected before any request starts; for
		// example, 501 characters shows the overflow toast, matching the red counter at -1.
		if (TextUtils.isEmpty(strContent)) {
			showToast(R.string.tk_note_error_input_none);
			return;
		}
		if (strContent.length() > MAX_LENGTH) {
			showToast(R.string.tk_note_error_input_overflow);
			return;
		}
		showLoading();
		int itemId = 0;
		// 类型为5时取当前选中子题的id
		if (question.getType() == 5) {
			int childIndex = question.getSelectedChildIndex();
			if (childIndex >= 0 && question.getChildren() != null && childIndex < question.getChildren().size()) {
				itemId = question.getChildren().get(childIndex).getQuestionId();
			}
		} else {
			itemId = question.getQuestionId();
		}
		// The original note, which is null when none existed, is passed along with the current
		// public flag.
		saveTask = new NoteHandleTask(this, TASK_SAVE, isPublic, strContent, itemId, note);
		saveTask.setItemType(question.getTitle());
		saveTask.start();
	}

	private boolean lastPublic;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_note_edit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateCount(contentEdit.getText().toString().length());
		// Any edit makes the save button visible.
		saveButton.setVisibility(View.VISIBLE);
	}

	private Question question;
	// 原笔记对象
	private StudyProgress note;

	private void updateCount(int len) {
		// The counter shows the characters left; for example 480 characters shows 20, while 503
		// shows -3 in red.
		int remain = MAX_LENGTH - len;
		countText.setText("" + remain);
		if (remain < 0) {
			countText.setTextColor(COLOR_OVERFLOW);
		} else {
			countText.setTextColor(COLOR_NORMAL);
		}
	}

	/**
	 * 是否公开
	 */
	public static boolean isPublic;

	private RoundRectButton permissionButton;

	private NoteHandleTask saveTask;

	@Override
	public void release() {
		CommonUtil.release(saveTask);
	}

	@Override
	public void onTaskComplete(short taskType) {
		switch (taskType) {
		case TASK_SAVE:
			hideLoading();
			// On status 100 a new note takes the returned object, while an existing one keeps its
			// identity and only gets the new content and flag; any other status shows ret.
			if (saveTask.status == 100) {
				StudyProgress sp = saveTask.note;
				if (note == null) {
					note = sp;
				} else {
					// 更新属性
					note.setContent(sp.getContent());
					note.setPublic(NoteEditFragment.isPublic);
				}
				// QuestionNotesFragment.onResume picks this up after the activity finishes.
				QuestionNotesFragment.pendingNote = note;
				finishActivity();
			} else {
				showToast(saveTask.ret);
			}
			break;
		}
	}
}
