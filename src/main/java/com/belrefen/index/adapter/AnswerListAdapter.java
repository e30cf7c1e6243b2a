/*
 * Binds AnswerItem rows into a list: each row inflates the idx_item_anwer layout, and its root
 * view is given the item and its position.
 */
package com.belrefen.index.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.index.data.AnswerItem;
import com.belrefen.index.view.AnswerItemView;
import com.ixberix.tiku.cfa.R;

import java.util.List;

public class AnswerListAdapter extends BaseListAdapter<AnswerItem> {

    public AnswerListAdapter(List<AnswerItem> items) {
        super(items);
    }

    @Override
    protected int getLayoutId(int type) {
        return R.layout.idx_item_anwer;
    }

    /**
     * The layout's root must be an AnswerItemView, or the cast throws when the row is bound.
     */
    @Override
    protected void bindView(View target, int position) {
        ((AnswerItemView) target).setData(items.get(position), position);
    }
}
