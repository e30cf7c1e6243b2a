/*
 * Binds each favor-or-wrong list row as a WrongItemView, giving it the shared UIEventListener from
 * the constructor along with its item and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.view.WrongItemView;
import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * 收藏错题记录
 *
 */
public class FavorOrWrongAdapter extends BaseListAdapter {

    private UIEventListener listener;

    public FavorOrWrongAdapter(UIEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_favor_or_wrong;
    }

    @Override
    protected void bindView(View v, int position) {
        // The cast depends on the row layout's root being a WrongItemView; any other root throws
        // ClassCastException.
        WrongItemView item = (WrongItemView) v;
        item.setUIEventListener(listener);
        item.setData(items.get(position), position);
    }
}
