/*
 * Feeds a report table to a list. Each row is a string map keyed by the KEY_ constants, and row 0
 * is a header built from string resources in the constructor. Since no rows are ever removed, that
 * header stays first. addItems appends data rows after it and refreshes the list, and getView
 * inflates or reuses a ReportItem and hands it the row map and its position.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrefen.tiku.R;
import com.belrefen.tiku.view.ReportItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 测评报告适配器
 *
 */
public class ReportAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, String>> items;

    /**
     * The header row's map uses these keys, one per column label.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_COUNT = "count";
    public static final String KEY_SCORE = "score";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_RANK = "rank";

    public ReportAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<Map<String, String>>();
        // Runs once from the constructor, so getCount is at least 1 even before any data arrives.
        addHeaderRow();
    }

    private void addHeaderRow() {
        Resources resource = context.getResources();
        Map<String, String> item = new ArrayMap<String, String>();
        item.put(KEY_TYPE, resource.getString(R.string.tk_report_item_type));
        item.put(KEY_COUNT, resource.getString(R.string.tk_report_item_count));
        item.put(KEY_SCORE, resource.getString(R.string.tk_report_item_score));
        item.put(KEY_TOTAL, resource.getString(R.string.tk_report_item_total));
        item.put(KEY_RANK, resource.getString(R.string.tk_report_item_rank));
        items.add(item);
    }

    /**
     * Null or empty lists are ignored without a refresh; otherwise the rows are appended after the
     * header, so with no earlier data two maps make getCount return 3.
     */
    public void addItems(List<Map<String, String>> subItems) {
        if (subItems != null && subItems.size() != 0) {
            items.addAll(subItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused when one is passed in, and inflation happens only when
        // none exists; the layout root must be a ReportItem for the cast below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tk_item_report, parent, false);
        }

        ReportItem item = (ReportItem) convertView;
        item.bindRow(items.get(position), position);
        return convertView;
    }
}
