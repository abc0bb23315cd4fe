/*
 * Inflates one page per item from a single layout through ViewHolder and lets the subclass fill it
 * in bindItem. The page's root view is itself the key object the pager keeps. instantiateItem
 * returns that view, destroyItem removes that same view, and isViewFromObject compares by
 * identity, so all three must keep passing the root view around.
 */
package com.lormevio.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter with one page of a single layout per item; subclasses bind a page.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    private final int layoutId;
    private final List<T> data = new ArrayList<>();

    public BasePagerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** A null list empties the pager. */
    public void setData(List<T> list) {
        data.clear();
        if (list != null)
            data.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        setData(null);
    }

    public abstract void bindItem(int position, ViewHolder holder, T item);

    /**
     * Public so subclasses can reuse or wrap it. It adds the page to the container before
     * returning, as the pager expects of instantiateItem.
     */
    public Object createItem(ViewGroup container, int position) {
        ViewHolder holder = new ViewHolder(container.getContext(), container, layoutId);
        bindItem(position, holder, data.get(position));
        container.addView(holder.getConvertView());
        return holder.getConvertView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** New data rebuilds every page. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
