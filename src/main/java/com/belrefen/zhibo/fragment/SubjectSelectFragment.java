/*
 * Lets the user pick a subject from LiveManager's category list. A tap on a row stores its
 * position in LiveManager.selectedIndex and closes the screen, and CourseListFragment reads that
 * index in onResume. A tap on the surrounding container closes the screen without changing the
 * selection.
 */
package com.belrefen.zhibo.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.a.model.SubjectItem;
import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.zhibo.R;
import com.belrefen.zhibo.adapter.LiveManager;

import java.util.List;

public class SubjectSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	@Override
	public void loadData() {
		subjects = LiveManager.getInstance().getCategories();
		listView = (ListView) rootView.findViewById(R.id.zb_select_subject_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new SubjectAdapter(subjects));
		rootView.findViewById(R.id.zb_select_subject_container).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.zb_fm_select_subject;
	}

	private List<SubjectItem> subjects;
	private ListView listView;

	private class SubjectAdapter extends BaseListAdapter<SubjectItem> {

		public SubjectAdapter(List<SubjectItem> items) {
			super(items);
		}

		@Override
		protected int getLayoutId(int pos) {
			return R.layout.zb_item_select_subject;
		}

		/**
		 * Reads the name from the fragment's subjects field, which is the same list given to this
		 * adapter, so positions line up.
		 */
		@Override
		protected void bindView(View view, int position) {
			((TextView) view.findViewById(R.id.zb_item_text)).setText(subjects.get(position).getSubjectName());
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.zb_select_subject_container) {
			finishActivity();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The raw list position becomes the subject index that CourseListFragment uses for its
		// label and for getSubjectId.
		LiveManager.getInstance().selectedIndex = pos;
		finishActivity();
	}
}
