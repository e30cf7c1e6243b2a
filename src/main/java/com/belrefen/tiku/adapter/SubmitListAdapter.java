/*
 * Shows one row per group of questions, taken from an ArrayMap keyed by an integer type. Position
 * n maps to the map's nth key, and each SubmitListItemView row gets that key's question list, the
 * key itself and a shared UIEventListener. A null map gives zero rows.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.SubmitListItemView;
import com.belrefen.util.ui.swipe.UIEventListener;

import java.util.List;

/**
 * 按分组显示题目列表的适配器
 *
 */
public class SubmitListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Kept as the same map object the caller passed, not a copy, so the caller's later changes to
     * it show the next time the list asks for its rows.
     */
    private ArrayMap<Integer,List<Question>> data;
    private UIEventListener listener;

    public SubmitListAdapter(Context context, ArrayMap<Integer,List<Question>> data, UIEventListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(data.keyAt(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates only when none exists; the layout
        // root must be a SubmitListItemView for the cast below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tk_item_submit_list, parent, false);
        }

        final SubmitListItemView item = (SubmitListItemView) convertView;
        item.setUIEventListener(listener);
        // ArrayMap keeps entries sorted by key hash, and an Integer's hash is its value, so rows
        // run in ascending key order; for example, keys 3 and 1 show as row 0 for key 1 and row 1
        // for key 3.
        int type = data.keyAt(position);
        item.bind(data.get(type),type);
        return convertView;
    }
}
