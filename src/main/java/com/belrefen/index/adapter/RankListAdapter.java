/*
 * Binds SubjectInfo rows into a ranking list with the idx_item_rank layout, passing each
 * RankItemView the adapter's rank type before its item and position.
 */
package com.belrefen.index.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.index.data.SubjectInfo;
import com.belrefen.index.view.RankItemView;
import com.ixberix.tiku.cfa.R;

import java.util.List;

public class RankListAdapter extends BaseListAdapter<SubjectInfo> {

    /**
     * Given to every row before its data, so all rows of one adapter share the same type
     * (RankFragment passes TYPE_QUESTION or TYPE_NOTE); it never changes after construction.
     */
    private int rankType;

    public RankListAdapter(List<SubjectInfo> items, int rankType) {
        super(items);
        this.rankType = rankType;
    }

    @Override
    protected int getLayoutId(int type) {
        return R.layout.idx_item_rank;
    }

    @Override
    protected void bindView(View target, int position) {
        RankItemView v = (RankItemView) target;
        v.setType(rankType);
        v.setData(items.get(position), position);
    }
}
