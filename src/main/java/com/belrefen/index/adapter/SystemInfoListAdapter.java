/*
 * Binds SysMsg rows into a list with the idx_item_sysinfo layout, handing each row view the
 * message and its position.
 */
package com.belrefen.index.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.index.data.SysMsg;
import com.belrefen.index.view.SystemListItemGroup;
import com.ixberix.tiku.cfa.R;

import java.util.List;

public class SystemInfoListAdapter extends BaseListAdapter<SysMsg> {

    public SystemInfoListAdapter(List<SysMsg> items) {
        super(items);
    }

    @Override
    protected int getLayoutId(int type) {
        return R.layout.idx_item_sysinfo;
    }

    /**
     * The layout's root must be a SystemListItemGroup, or the cast throws when the row is bound.
     */
    @Override
    protected void bindView(View target, int position) {
        ((SystemListItemGroup) target).setData(items.get(position), position);
    }
}
