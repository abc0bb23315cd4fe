/*
 * Wraps one inflated view and caches its findViewById results by id. get either inflates a new
 * holder, which tags itself on its view, or recovers the holder from a recycled view's tag. All
 * setters go through getView, so each found id is searched in the view tree only once.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one inflated row or page and caches the views looked up in it. The holder is kept as the
 * row's tag, so a recycled row reuses it.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get relies on this tag; a convertView not created by this constructor would make the
        // cast in get fail.
        convertView.setTag(this);
    }

    /**
     * position is not used, and layoutId matters only when a new view must be inflated.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null)
            return new ViewHolder(context, parent, layoutId);
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id that is not found caches null, and SparseArray.get then returns null again, so
            // a later call searches once more.
            views.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Listens to taps on the whole row or page. */
    public ViewHolder setOnClickListener(View.OnClickListener listener) {
        convertView.setOnClickListener(listener);
        return this;
    }
}
