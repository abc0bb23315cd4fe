/*
 * Shows banner views built by the caller in a NoScrollViewPager and maps each tap back to its
 * banner data. setData hands over the views and data, but it only installs the adapter when the
 * fragment's view already exists. setCycle must be called before setData, because the start page
 * and itemAt both read cycle. wrapTask runs after the pager settles and swaps a wrap view for its
 * twin without animation, while scrollTask moves ahead one page per interval. Both run on a
 * main-thread handler that onDestroyView clears.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundcd.R;
import com.lormevio.ui.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of the given banner views. In cycle mode the views are the data wrapped as
 * [last, 1..n, first]: the pager starts on view 1 and, once it rests on a wrap view, jumps to the
 * page that shows the same banner.
 */
public class BannerFragment extends Fragment {

    public interface BannerItemClickListener {
        /**
         * pos is the index in the view list; item is the banner shown there.
         */
        void onItemClick(GjjHomeEntryItemData item, int pos, View v);
    }

    private NoScrollViewPager viewPager;
    private final List<View> views = new ArrayList<>();
    /**
     * In cycle mode, views should hold two more entries than this list; the modulo in itemAt keeps
     * the index in range either way.
     */
    private List<GjjHomeEntryItemData> data = new ArrayList<>();
    private BannerItemClickListener listener;
    private boolean cycle;
    private boolean scrollable = true;
    private boolean autoScroll;
    private int interval = 5000;
    /**
     * The last state the listener saw; it lets onPageSelected tell an animated swipe apart from a
     * jump.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable wrapTask = new Runnable() {
        @Override
        public void run() {
            // Example with banners A B C: views are [C, A, B, C, A] and last is 4; resting on 0
            // jumps to 3, and resting on 4 jumps to 1, each showing the same banner.
            int last = views.size() - 1;
            // Fewer than three views cannot hold a wrap layout, so nothing moves.
            if (!cycle || viewPager == null || last < 2) return;
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(last - 1, false);
            } else if (viewPager.getCurrentItem() == last) {
                viewPager.setCurrentItem(1, false);
            }
        }
    };

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (viewPager == null) return;
            // The modulo takes the last view back to 0; in cycle mode, reaching the last wrap view
            // lets wrapTask move to view 1 once the pager settles.
            if (views.size() > 1) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size());
            // Reposts itself every interval while it is scheduled; with one view or none it only
            // waits.
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cycle_viewpager_content, container, false);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.cycle_view_pager);
        viewPager.setNoScroll(!scrollable);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Posted rather than run inline, so the jump happens after this listener call has
                // returned.
                if (state == ViewPager.SCROLL_STATE_IDLE) handler.post(wrapTask);
            }

            @Override
            public void onPageSelected(int position) {
                // A jump without animation never leaves the idle state.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) handler.post(wrapTask);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops both pending tasks, so neither of them runs against the destroyed pager.
        handler.removeCallbacksAndMessages(null);
        viewPager = null;
    }

    public void setData(List<? extends View> views, List<GjjHomeEntryItemData> list, BannerItemClickListener listener) {
        this.views.clear();
        this.views.addAll(views);
        this.data = list;
        this.listener = listener;
        // Before onCreateView, the views and data are stored but no adapter is set, so the pager
        // stays empty until setData is called again.
        if (viewPager == null) return;
        viewPager.setAdapter(new ViewsAdapter());
        // Cycle mode opens on view 1, the first real banner; otherwise the pager opens on view 0.
        viewPager.setCurrentItem(cycle ? 1 : 0, false);
    }

    public void setCycle(boolean cycle) {
        // Read by setData, wrapTask and itemAt; it does not move the current page.
        this.cycle = cycle;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        if (viewPager != null) viewPager.setNoScroll(!scrollable);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Removes any pending tick first, so repeated calls never leave two scroll tasks queued.
        handler.removeCallbacks(scrollTask);
        if (autoScroll) handler.postDelayed(scrollTask, interval);
    }

    public void setInterval(int interval) {
        this.interval = interval;
        // Reapplies the current setting, so a running auto scroll restarts with the new delay.
        setAutoScroll(autoScroll);
    }

    /**
     * The banner of view pos: wrap views show the banner of the page they stand for.
     */
    private GjjHomeEntryItemData itemAt(int pos) {
        int n = data.size();
        // Example with three banners in cycle mode: view 0 gives index 2, view 2 gives index 1 and
        // view 4 gives index 0; without cycle, the view index is used directly, wrapped by the
        // banner count.
        return data.get(cycle ? (pos - 1 + n) % n : pos % n);
    }

    private class ViewsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = views.get(position);
            // A view can still sit in a container from an earlier adapter, and addView throws for
            // a view that already has a parent.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read at tap time, so a later setData also applies to views
                    // already on screen.
                    if (listener != null) listener.onItemClick(itemAt(position), position, v);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
