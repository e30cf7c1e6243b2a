/*
 * Binds ZixunItem rows into a list with the idx_item_info layout, handing each row view the item
 * and its position.
 */
package com.belrefen.index.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.index.data.ZixunItem;
import com.belrefen.index.view.ZixunListItemGroup;
import com.ixberix.tiku.cfa.R;

import java.util.List;

public class ZixunListAdapter extends BaseListAdapter<ZixunItem> {

    public ZixunListAdapter(List<ZixunItem> items) {
        super(items);
    }

    @Override
    protected int getLayoutId(int type) {
        return R.layout.idx_item_info;
    }

    /**
     * The layout's root must be a ZixunListItemGroup, or the cast throws when the row is bound.
     */
    @Override
    protected void bindView(View target, int position) {
        ((ZixunListItemGroup) target).setData(items.get(position), position);
    }
}
