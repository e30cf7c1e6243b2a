/*
 * Lists AnswerOption rows as SelectPathItemView views and keeps one selected position, which
 * starts at -1 when nothing is chosen. Each row view is given this adapter together with its
 * option and position.
 */
package com.belrefen.tiku.adapter;

import android.view.View;

import com.belrefen.common.adapter.BaseListAdapter;
import com.belrefen.tiku.R;
import com.belrefen.tiku.model.AnswerOption;
import com.belrefen.tiku.view.SelectPathItemView;

import java.util.List;

/**
 * 选择路径列表的adapter,记录选中位置
 *
 */
public class SelectPathAdapter extends BaseListAdapter<AnswerOption> {

    private int selectedIndex = -1;

    public SelectPathAdapter(List<AnswerOption> options) {
        super(options);
    }

    /**
     * Only stores the value, with no range check and no list refresh, so rows already drawn keep
     * their old look until they are bound again.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.tk_item_select_path;
    }

    @Override
    protected void bindView(View convertView, int position) {
        final SelectPathItemView item = (SelectPathItemView) convertView;
        item.setAdapter(this);
        item.setData(items.get(position), position);
    }
}
