/*
 * List adapter base that holds its items in a list and leaves the row layout and binding to
 * subclasses through getLayoutId and bindView. getView inflates only when no reused view is given
 * and then always binds, so bindView must overwrite all row state. Each mutator takes the private
 * lock, changes items and calls notifyDataSetChanged, with the notify also running inside the
 * lock.
 */
package com.belrefen.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<E> extends BaseAdapter {

    /**
     * Can be null when built with a null list or after setItems(null). The count and getItem treat
     * null as empty, and the insert and add methods create or adopt a list.
     */
    protected List<E>       items;
    protected LayoutInflater inflater;
    private final Object     lock = new Object();

    public BaseListAdapter() {
        items = new ArrayList<E>();
    }

    public BaseListAdapter(List<E> objs) {
        // The caller's list is kept by reference, so later changes the caller makes to it show in
        // the adapter.
        items = objs;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflater is created once, from the first parent's context, and then kept.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(getLayoutId(position), parent, false);
        }
        bindView(convertView, position);
        return convertView;
    }

    protected abstract int getLayoutId(int position);

    protected abstract void bindView(View view, int position);

    public void addItem(E e) {
        insertItem(-1, e);
    }

    public void insertItem(int pos, E e) {
        synchronized (lock) {
            if (this.items == null) {
                this.items = new ArrayList<E>();
            }
            // A position equal to size appends, and any out-of-range position, including the -1
            // from addItem, also appends instead of throwing. Example: with 3 items, pos 3 and pos
            // 7 both add at index 3.
            if (pos >= 0 && pos <= this.items.size()) {
                this.items.add(pos, e);
            } else {
                this.items.add(e);
            }
            notifyDataSetChanged();
        }
    }

    public void addItems(List<E> list) {
        synchronized (lock) {
            if (this.items == null) {
                // With no list yet, the given list itself is adopted and so stays shared with the
                // caller.
                this.items = list;
            } else {
                this.items.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void removeItem(int pos) {
        synchronized (lock) {
            if (items == null || pos < 0) {
                return;
            }
            int cnt = items.size();
            // Once pos >= 0, cnt > pos already implies cnt > 0. A pos past the end is ignored and
            // no notify is sent.
            if (cnt > 0 && cnt > pos) {
                items.remove(pos);
                notifyDataSetChanged();
            }
        }
    }

    public void setItems(List<E> list) {
        synchronized (lock) {
            this.items = list;
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        synchronized (lock) {
            if (this.items != null) {
                this.items.clear();
                notifyDataSetChanged();
            }
        }
    }

}
