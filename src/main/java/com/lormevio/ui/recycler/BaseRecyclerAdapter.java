/*
 * Keeps its own copy of the rows and inflates the one layout given at construction for every row.
 * A subclass fills each row through bindItem, using the caching RecyclerViewHolder. setData
 * replaces the copy and redraws every row. A tap on a row reports the item bound to that row to
 * whatever listener is set when the tap happens.
 */
package com.lormevio.ui.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter with rows of a single layout; subclasses bind a row, and a tap on a row goes to
 * the OnItemClickListener with its item.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    private final int layoutId;
    /**
     * Items are copied into this list, so later changes to a list passed to setData or the
     * constructor do not reach the adapter until setData is called again.
     */
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    public BaseRecyclerAdapter(int layoutId) {
        this(layoutId, null);
    }

    public BaseRecyclerAdapter(int layoutId, List<T> items) {
        this.layoutId = layoutId;
        if (items != null)
            data.addAll(items);
    }

    /** A null list empties the rows. */
    public void setData(List<T> list) {
        data.clear();
        if (list != null)
            data.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public abstract void bindItem(RecyclerViewHolder holder, T item, int position);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The item is captured when the row is bound, so a click reports exactly what was shown.
        // The listener is read at click time, so one set after binding still gets the clicks.
        final T item = data.get(position);
        bindItem(holder, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
