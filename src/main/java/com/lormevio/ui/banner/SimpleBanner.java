/*
 * A FrameLayout holding a ViewPager with a row of dot views along its bottom centre. setData
 * copies the items, makes the adapter rebuild every page through the binder and makes one dot per
 * item. Both the page-change listener and setData recolour the dots so that the current page's dot
 * takes the selected colour. The setters return this so they can be chained. The binder must be
 * set before setData is given items, because pages are made with it unchecked.
 */
package com.lormevio.ui.banner;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lormevio.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of banner pages with a row of dots at the bottom; a BannerViewBinder makes and fills
 * the pages.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SimpleBanner extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout indicatorPanel;
    // The banner's own copy of the items, so later changes to the caller's list reach the pager
    // only through another setData.
    private final List<Object> data = new ArrayList<>();
    private BannerViewBinder viewBinder;
    private OnBannerClickListener onBannerClickListener;
    // ARGB defaults for the selected dot and the other dots; a new colour shows at the next
    // recolour.
    private int selectedColor = 0xFF333841;
    private int normalColor = 0xFFA3A6A8;

    public SimpleBanner(Context context) {
        this(context, null);
    }

    public SimpleBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPanel = new LinearLayout(context);
        LayoutParams panelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A 6 dp gap between the dots and the bottom edge, converted to pixels for this screen.
        panelParams.bottomMargin = ConvertUtils.dp2px(context, 6f);
        addView(indicatorPanel, panelParams);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
        // Set in the constructor, so the adapter exists from the start, with an empty list.
        pager.setAdapter(new BannerAdapter());
    }

    public SimpleBanner setViewBinder(BannerViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        return this;
    }

    public SimpleBanner setIndicatorSelectedColor(int color) {
        this.selectedColor = color;
        return this;
    }

    public SimpleBanner setIndicatorNormalColor(int color) {
        this.normalColor = color;
        return this;
    }

    public SimpleBanner setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
        return this;
    }

    /** Shows the items from the first page; a single page gets no dots. */
    public void setData(List<?> items) {
        data.clear();
        if (items != null)
            data.addAll(items);
        // Notified before the move to page 0, so the pager already has the new count.
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        indicatorPanel.removeAllViews();
        // With one item or none the panel stays empty, so selectIndicator has no dots to colour.
        if (data.size() > 1) {
            int size = ConvertUtils.dp2px(getContext(), 6f);
            for (int i = 0; i < data.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                // Each dot is size pixels square with half of size on each side; for example, if
                // dp2px gives 12, each side gets 6, so neighbouring dots sit 12 px apart.
                lp.leftMargin = lp.rightMargin = size / 2;
                indicatorPanel.addView(new View(getContext()), lp);
            }
        }
        // Colours dot 0 directly, because moving to page 0 while already on page 0 fires no page
        // change.
        selectIndicator(0);
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicatorPanel.getChildCount(); i++) {
            // A new oval for each dot on each call, because every dot needs its own paint colour.
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(i == position ? selectedColor : normalColor);
            indicatorPanel.getChildAt(i).setBackground(dot);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A new view for every page made; for example, after setData every visible page is
            // made again.
            View view = viewBinder.createView(getContext());
            viewBinder.bindView(getContext(), data.get(position), view);
            // position is captured per view and matches the index in the list passed to setData.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null)
                        onBannerClickListener.onBannerClick(position);
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so new data
            // always shows.
            return POSITION_NONE;
        }
    }
}
