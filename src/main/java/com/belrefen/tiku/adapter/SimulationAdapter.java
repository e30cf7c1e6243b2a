/*
 * Binds simulation exam rows as SimulationItemView views, passing each one the listener from
 * setListener plus its item and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.view.SimulationItemView;
import com.belrefen.util.ui.swipe.UIEventListener;

/**
 * 模拟考试列表的adapter
 *
 */
public class SimulationAdapter extends BaseListAdapter {

    private UIEventListener listener;

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_simulation;
    }

    @Override
    protected void bindView(View v, int position) {
        // Views that are null or not a SimulationItemView are left unbound and unchanged, so there
        // is no cast failure.
        if (v == null || !(v instanceof SimulationItemView)) {
            return;
        }
        SimulationItemView item = (SimulationItemView) v;
        // The listener is null until setListener is called, and rows bound earlier keep the
        // listener they got at that time.
        item.setUIEventListener(listener);
        item.setData(items.get(position), position);
    }

    public void setListener(UIEventListener listener) {
        this.listener = listener;
    }
}
