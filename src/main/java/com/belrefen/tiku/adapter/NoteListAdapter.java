/*
 * Shows StudyProgress notes as tk_item_note rows and passes the given listener to the base
 * adapter, so rows can send UI events.
 */
package com.belrefen.tiku.adapter;

import com.belrefen.common.adapter.UIListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.StudyProgress;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

/**
 * 笔记列表适配器，行视图为NoteItemView
 */
public class NoteListAdapter extends UIListAdapter<StudyProgress> {

	public NoteListAdapter(List<StudyProgress> notes, UIEventListener listener) {
		super(notes, R.layout.tk_item_note);
		setListener(listener);
	}
}
