/*
 * Binds each VIP paper row as a VipPaperItemView, giving it the ActionListener from the
 * constructor and its PaperItem and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.PaperItem;
import com.belrefen.tiku.view.VipPaperItemView;
import com.belrefen.util.ui.swipe.ActionListener;

import java.util.List;

/**
 * VIP试卷列表的adapter
 *
 */
public class VipPaperAdapter extends BaseListAdapter<PaperItem> {

    private ActionListener listener;

    public VipPaperAdapter(List<PaperItem> items, ActionListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.item_vip_paper;
    }

    @Override
    protected void bindView(View v, int position) {
        // The layout's root must be a VipPaperItemView; any other root throws ClassCastException.
        VipPaperItemView item = (VipPaperItemView) v;
        item.setListener(listener);
        item.setData(items.get(position), position);
    }
}
