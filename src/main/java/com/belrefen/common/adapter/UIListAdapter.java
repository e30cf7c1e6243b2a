/*
 * List adapter for rows whose root view is an AbsLinearLayout. Every row uses the one layout id
 * from the constructor, and each bind passes the current listener, then the item at that position.
 */
package com.belrefen.common.adapter;

import android.view.View;

import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.util.ui.view.AbsLinearLayout;

import java.util.List;

public class UIListAdapter<E> extends BaseListAdapter<E> {

    private int layoutId;

    private UIEventListener listener;

    public UIListAdapter(List<E> objs, int layoutId) {
        super(objs);
        this.layoutId = layoutId;
    }

    public void setListener(UIEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    protected void bindView(View view, int position) {
        AbsLinearLayout absLinearLayout = (AbsLinearLayout) view;
        // Assigned on each bind, null included, so the row always carries the adapter's current
        // listener.
        absLinearLayout.setUIEventListener(listener);
        absLinearLayout.setData(items.get(position), position);
    }

}
