/*
 * List adapter for rows whose root view is an AbsRelativeLayout. Every row uses the single layout
 * id given at construction, and binding hands each row the current listener, then its item and
 * position.
 */
package com.belrefen.common.adapter;

import android.view.View;

import com.belrefen.util.ui.swipe.UIEventListener;
import com.belrefen.util.ui.view.AbsRelativeLayout;

import java.util.List;

public class RelativeListAdapter<E> extends BaseListAdapter<E> {

    private int layoutId;

    private UIEventListener listener;

    public RelativeListAdapter(List<E> objs, int layoutId) {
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
        AbsRelativeLayout linearLayout = (AbsRelativeLayout) view;
        // Set on every bind, even when null, so a reused row never keeps a listener from an
        // earlier setListener.
        linearLayout.setUIEventListener(listener);
        linearLayout.setData(items.get(position), position);
    }

}
