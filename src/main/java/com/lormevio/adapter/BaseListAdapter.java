/*
 * Provides a list adapter base that owns its item list and leaves per-row binding to subclasses
 * through bindItem. Data changes go through setItems, updateItems, clearItems and removeItem, and
 * each of them notifies the list view except when updateItems gets null.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final List<T> items;
    private int layoutRes;
    protected Context context;

    public BaseListAdapter(Context context, int layoutId) {
        items = new ArrayList<>();
        this.layoutRes = layoutId;
        this.context = context;
    }

    public void setItems(List<T> list) {
        updateItems(list, false);
    }

    /**
     * A null list is ignored without a notify; append adds after the existing items, otherwise the
     * contents are replaced.
     */
    public void updateItems(List<T> list, boolean append) {
        if (list != null) {
            if (append) {
                this.items.addAll(list);
            } else {
                this.items.clear();
                this.items.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal element and notifies even when none matched.
     */
    public void removeItem(T t) {
        if (t != null) {
            items.remove(t);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get reuses convertView when one is given; a row whose item is null is
        // returned without binding.
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, layoutRes, position);
        if (getItem(position) != null) {
            bindItem(position, viewHolder, getItem(position));
        }
        return viewHolder.getConvertView();
    }

    public abstract void bindItem(int index, ViewHolder vh, T item);
}
