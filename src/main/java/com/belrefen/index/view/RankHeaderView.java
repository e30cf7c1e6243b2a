/*
 * Shows the user's own ranking row above a list. It reuses RankItemView's row binding inside the
 * header layout.
 */
package com.belrefen.index.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belrefen.index.data.SubjectInfo;
import com.ixberix.tiku.cfa.R;

/**
 * 我的排名: the user's own row above a ranking list.
 */
public class RankHeaderView extends RankItemView {

	public RankHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static View create(Activity activity, SubjectInfo selfRank, int type) {
		// The cast needs the root of idx_rank_header to be a RankHeaderView. setType runs before
		// setData so the count gets the wording for the given type.
		RankHeaderView view = (RankHeaderView) View.inflate(activity, R.layout.idx_rank_header, null);
		view.setType(type);
		view.setData(selfRank, 0);
		return view;
	}
}
