/*
 * Supplies the six fixed cells of the home entrance grid, each with an icon from iconIds and a
 * default label from the home_entrance_names string array. The first three cells can be relabelled
 * from module entries passed to setEntries, which also triggers a redraw. Of those three, cells
 * beyond the supplied entries show a not-opened label. HomeFragment attaches this adapter to its
 * entrance grid and handles clicks by the same positions.
 */
package com.belrefen.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrefen.tiku.model.ModuleInfo;
import com.ixberix.tiku.cfa.R;

/**
 * 首页入口
 * 
 */
public class EntranceAdapter extends BaseAdapter {

    private static final int COLOR_DEFAULT = 0xFFDEC077;
    private static final int COLOR_SELECTED = 0xFF08BAE2;

    private Context context;

    /**
     * Replaces the module array and asks the grid to redraw, so labels update without recreating
     * the adapter.
     */
    public void setEntries(ModuleInfo[] entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    private LayoutInflater inflater;
    private String[] entranceNames;
    private ModuleInfo[] entries;
    /**
     * One icon per cell, indexed by position; its length must match the six cells getCount
     * reports.
     */
    private int[] iconIds = { R.drawable.home_entrance_1,
            R.drawable.home_entrance_2, R.drawable.home_entrance_3,
            R.drawable.home_entrance_4, R.drawable.home_entrance_5,
            R.drawable.home_entrance_6 };

    @Override
    public int getCount() {
        return 3 + 3;
    }

    @Override
    public Object getItem(int position) {
        return entranceNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Context, inflater and the names array are fetched lazily from the parent on the first
        // getView call. entranceNames stays null until that first call.
        if (context == null)
            context = parent.getContext();
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
            entranceNames = parent.getResources().getStringArray(
                    R.array.home_entrance_names);
        }
        // A fresh row is inflated on every call instead of reusing convertView, which is why the
        // ViewHolder lint warning is suppressed.
        convertView = inflater.inflate(R.layout.home_item_entrance, parent,
                false);
        ImageView img = (ImageView) convertView
                .findViewById(R.id.home_entrance_img);
        TextView name = (TextView) convertView
                .findViewById(R.id.home_entrance_text);
        ImageView flag = (ImageView) convertView
                .findViewById(R.id.home_entrance_tips);
        // Every cell starts with the selected colour and a hidden tips flag before the module data
        // is applied.
        name.setTextColor(COLOR_SELECTED);
        flag.setVisibility(View.GONE);

        img.setImageResource(iconIds[position]);
        name.setText(entranceNames[position]);

        // Only positions 0 to 2, and only when at least one entry exists. With two entries,
        // position 2 shows home_not_opened. An entry with level 1 also shows the tips flag. With
        // null or empty entries, the resource labels stay.
        if (position < 3 && entries != null && entries.length > 0) {// 加载各节入口
            if (entries.length <= position) {
                name.setText(R.string.home_not_opened);
            } else {
                name.setText(entries[position].getTitle());
                if (entries[position].getLevel() == 1) {
                    flag.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

}
