/*
 * Hosts the user's notes in two ViewPagers inside a ViewFlipper. Flipper child 0 holds the "mine"
 * lists and child 1 holds the collected lists. Each pager has a "tiku" page at index 0 and a
 * "tiku_video" page at index 1. The segment group picks the flipper child and carries the
 * video/topic choice across by reading the radio buttons. The topic/video group moves whichever
 * pager is shown, and page swipes check the matching button in return. Child NoteListFragments
 * report to onUIEvent, which passes their events upward through sendEvent.
 */
package com.belrefen.tiku.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.belrefen.common.adapter.FragmentListPagerAdapter;
import com.belrefen.common.base.BaseFragment;
import com.belrefen.common.ui.SegmentedRadioGroup;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的笔记
 */
public class NoteFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, UIEventListener {

	/**
	 * Each id here gets this fragment as its click listener at the end of loadData.
	 */
	private static final int[] CLICK_IDS = new int[] { R.id.gen_btn_topleft, };

	private SegmentedRadioGroup segmentGroup;

	private ViewFlipper noteFlipper;

	private ViewPager myNotePager;
	private ViewPager collectNotePager;

	private RadioButton topicNoteButton;
	private RadioButton videoNoteButton;

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_my_note;
	}

	@Override
	public void loadData() {
		segmentGroup = (SegmentedRadioGroup) rootView
				.findViewById(R.id.tk_segment_group);
		segmentGroup.setOnCheckedChangeListener(this);

		noteFlipper = (ViewFlipper) rootView.findViewById(R.id.tk_note_flipper);

		RadioGroup group = (RadioGroup) rootView
				.findViewById(R.id.tk_rb_change_note);
		group.setOnCheckedChangeListener(this);
		topicNoteButton = (RadioButton) rootView
				.findViewById(R.id.tk_rb_topic_note);
		videoNoteButton = (RadioButton) rootView
				.findViewById(R.id.tk_rb_video_note);

		FragmentManager manager = getFragmentManager();
		myNotePager = (ViewPager) rootView.findViewById(R.id.tk_my_note_container);
		myNotePager.addOnPageChangeListener(this);
		List<Fragment> list = new ArrayList<>();
		// The first argument is true for the "mine" lists here and false for the collected lists
		// below. The order of adds sets the page indexes that the radio buttons rely on: topic is
		// 0 and video is 1.
		list.add(new NoteListFragment(true, "tiku", this));
		list.add(new NoteListFragment(true, "tiku_video", this));
		FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(manager, list);
		myNotePager.setAdapter(adapter);
		collectNotePager = (ViewPager) rootView.findViewById(R.id.tk_collect_note_container);
		collectNotePager.addOnPageChangeListener(this);
		list = new ArrayList<>();
		list.add(new NoteListFragment(false, "tiku", this));
		list.add(new NoteListFragment(false, "tiku_video", this));
		adapter = new FragmentListPagerAdapter(manager, list);
		collectNotePager.setAdapter(adapter);

		for (int id : CLICK_IDS) {
			rootView.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gen_btn_topleft) {
			finishActivity();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tk_radio_my_note) {
			// When switching views, the pager jumps without animation to the page matching the
			// current button. For example, with video checked it goes to page 1.
			noteFlipper.setDisplayedChild(0);
			if (videoNoteButton.isChecked()) {
				myNotePager.setCurrentItem(1, false);
			} else {
				myNotePager.setCurrentItem(0, false);
			}
		} else if (checkedId == R.id.tk_radio_collect_note) {
			noteFlipper.setDisplayedChild(1);
			if (videoNoteButton.isChecked()) {
				collectNotePager.setCurrentItem(1, false);
			} else {
				collectNotePager.setCurrentItem(0, false);
			}
		} else if (checkedId == R.id.tk_rb_topic_note) {
			selectPage(0);
		} else if (checkedId == R.id.tk_rb_video_note) {
			selectPage(1);
		}

	}

	/**
	 * The index is applied to whichever pager the flipper currently shows.
	 */
	private void selectPage(int index) {
		if (noteFlipper.getDisplayedChild() == 0) {
			myNotePager.setCurrentItem(index);
		} else {
			collectNotePager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Checking a button fires onCheckedChanged, which calls selectPage with the same index,
		// keeping the buttons and the pager in step.
		if (position == 0) {
			topicNoteButton.setChecked(true);
		} else {
			videoNoteButton.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onUIEvent(short what, Object... args) {
		switch (what) {
			case 100:
				sendEvent((short) 100);
				break;
			case 137:
				// mockModule is reset to 0 before the event is forwarded.
				ExamState.getPractice().mockModule = 0;
				sendEvent((short) 137);
				break;
			case 103:
				// This uses the same currentCode 103 plus event 5 pair that MockDetailFragment
				// uses to request the next screen.
				ExamState.currentCode = 103;
				sendEvent((short) 5);
				break;
		}
	}
}
