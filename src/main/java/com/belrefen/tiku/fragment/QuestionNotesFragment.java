/*
 * Lists the notes on the current question page by page, with a title action that adds a note or
 * edits the user's own. loadNotes requests page pageIndex, and onTaskComplete fills or appends the
 * list, advances the page after each non-empty page and sets the refresh direction. The static
 * currentNote tells NoteEditFragment which note to edit, and the static pendingNote carries a
 * saved note back into the list in onResume.
 */
package com.belrefen.tiku.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.common.base.BaseTitleFragment;
import com.belrefen.common.base.ApiResponse;
import com.belrefen.common.base.EmptyViewHelper;
import com.belrefen.common.ui.SwipeRefreshLayout;
import com.belrefen.common.util.CommonUtil;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.NoteListAdapter;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.model.StudyProgress;
import com.belrefen.tiku.exam.NoteListTask;
import com.belrefen.util.http.RequestContext;

import java.util.List;

public class QuestionNotesFragment extends BaseTitleFragment implements SwipeRefreshLayout.OnRefreshListener, RequestContext {

	private EmptyViewHelper listHelper;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * pageIndex is the next page to request: it starts at 1 and grows only after a non-empty page.
	 */
	private int pageIndex = 1;
	private ListView listView;
	private NoteListAdapter adapter;
	/**
	 * It is compared with ApiResponse.getCode of the completed id.
	 */
	private static final short TASK_LOAD = 100;
	private NoteListTask loadTask;
	private TextView actionText;

	@Override
	public void loadData() {
		setTitle(R.string.tk_note_title);
		createBackButton();

		// The action label stays empty until the first page decides between add and edit.
		actionText = (TextView) createTextAction("");
		actionText.setOnClickListener(addClickListener);

		listHelper = new EmptyViewHelper();
		listHelper.bindList(pageRoot);

		refreshLayout = listHelper.getRefreshLayout();
		refreshLayout.setDirection(0);
		refreshLayout.setOnRefreshListener(this);

		listView = listHelper.getListView();
		adapter = new NoteListAdapter(null, null);
		listView.setAdapter(adapter);

		question = ExamState.getMain().currentQuestion;
		if (question == null) {
			finishActivity();
			return;
		} else {
			loadNotes();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A note saved by NoteEditFragment either updates the own note already shown or is
		// inserted at the top, which hides the empty view and turns the action into edit; it is
		// then cleared so that it is applied only once.
		if (pendingNote != null) {
			if (currentNote != null) {
				currentNote.setContent(pendingNote.getContent());
				adapter.notifyDataSetChanged();
			} else {
				currentNote = pendingNote;
				adapter.insertItem(0, pendingNote);
				listHelper.setVisible(false);
				actionText.setText(R.string.tk_note_edit);
			}
			pendingNote = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	private Question question;
	private View.OnClickListener addClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Code 201 with event 5 is also wired to the empty-view button, so both routes open
			// the editor the same way.
			ExamState.currentCode = 201;
			sendEvent((short) 5);
		}
	};

	private void loadNotes() {
		// Only a first-page load shows the pull indicator.
		if (pageIndex == 1) {
			refreshLayout.startRefreshing(activity);
		}
		int itemId = 0;
		// 类型为5时取当前选中子题的id
		if (question.getType() == 5) {
			int childIndex = question.getSelectedChildIndex();
			if (childIndex >= 0 && childIndex < question.getChildren().size()) {
				itemId = question.getChildren().get(childIndex).getQuestionId();
			}
		} else {
			itemId = question.getQuestionId();
		}
		loadTask = new NoteListTask(this, TASK_LOAD, 0, itemId, false, pageIndex);
		loadTask.setItemType(question.getTitle());
		loadTask.start();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_note;
	}

	@Override
	public void onRefresh(SwipeRefreshLayout view, int direction) {
		// Direction 1 restarts from page 1; any other direction requests the next page.
		if (direction == 1) {
			pageIndex = 1;
			loadNotes();
		} else {
			loadNotes();
		}
	}

	@Override
	public void onTaskComplete(short taskType) {
		short task = ApiResponse.getCode(taskType);
		short what = ApiResponse.getType(taskType);
		switch (task) {
		case TASK_LOAD:
			refreshLayout.setRefreshing(false);
			// Type 0 is the path that reads loadTask.notes; any other type goes to the error
			// branch.
			if (what == 0) {
				List<StudyProgress> result = loadTask.notes;
				if (pageIndex == 1) {
					if (result != null && result.size() != 0) {
						listHelper.setVisible(false);
						adapter.setItems(result);

						// Only the first note is checked, and it counts as the user's own note
						// only if it also has content.
						StudyProgress note = result.get(0);
						// Only the first note is checked. When it is the user's own (the server lists
						// it first) it becomes the note the edit screen opens.
						if (note.isOwn() && note.hasContent()) {
							actionText.setText(R.string.tk_note_edit);
							currentNote = note;
						} else {
							currentNote = null;
							actionText.setText(R.string.tk_note_add);
						}
						refreshLayout.setDirection(0);
						// For example, a first page with entries moves pageIndex to 2, and if page
						// 2 then comes back empty, pageIndex stays 2 and the message is shown.
						pageIndex++;
					} else {
						currentNote = null;
						actionText.setText(R.string.tk_note_add);
						String text = getString(R.string.tk_note_add_first);
						listHelper.setButton(text, addClickListener);
						listHelper.setVisible(true);
					}
				} else {
					if (result == null || result.size() == 0) {
						// An empty later page sets the direction to 1 and leaves pageIndex
						// unchanged.
						refreshLayout.setDirection(1);
						showToast(loadTask.message);
					} else {
						adapter.addItems(result);
						pageIndex++;
					}
				}
			} else {
				// An error sets the direction to 1; on the first page it also shows the add-first
				// empty view, otherwise only a toast.
				refreshLayout.setDirection(1);
				if (pageIndex == 1) {
					actionText.setText(R.string.tk_note_add);
					String text = getString(R.string.tk_note_add_first);
					listHelper.setButton(text, addClickListener);
					listHelper.setVisible(true);
				} else {
					showToast(loadTask.message);
				}
			}
			loadTask = null;
			break;
		}
	}

	public static StudyProgress pendingNote;
	// 当前笔记
	public static StudyProgress currentNote;

	@Override
	public void release() {
		// The static currentNote is cleared so that the next opening of the list does not see this
		// question's note.
		currentNote = null;
		CommonUtil.release(loadTask);
	}

}
