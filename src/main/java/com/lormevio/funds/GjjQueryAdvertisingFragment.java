/*
 * Shows a carousel of banners loaded from the banner URL. The reply's results.config.discoverlist
 * array is parsed into GjjHomeEntryItemData. Each entry becomes an image view whose click
 * navigates through EntryNavigator and records an event. BannerPagerAdapter pages endlessly by
 * reporting Integer.MAX_VALUE pages and mapping each position onto the view list by modulo.
 * autoScrollTask advances the pager one page on the main-thread handler, and onDestroyView removes
 * any pending run of it.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lormevio.common.EventTracker;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundcd.R;
import com.lormevio.utils.ConvertUtils;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.utils.UrlConfig;
import com.lormevio.nets.HttpClient;
import com.lormevio.nets.JsonCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class GjjQueryAdvertisingFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private BannerPagerAdapter pagerAdapter;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of real banners, before the repeats added for short lists.
     */
    private int count;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gjj_query_advertising, container, false);
        initPager(view);
        // Offline, no request is made and the pager has no adapter.
        if (isNetworkAvailable()) {
            loadBanners();
        }
        return view;
    }

    private void initPager(View view) {
        pager = (ViewPager) view.findViewById(R.id.advertising_pager);
        pager.addOnPageChangeListener(this);
    }


    private void loadBanners() {
        String url = UrlConfig.getInstance().getBannerUrl();
        HttpClient.post(getContext(), url, null, new JsonCallback() {
            @Override
            public void onSuccess(RequestMsg msg) {
                int code = msg.getCode();
                try {
                    if (code == 1) {
                        // optJSONObject gives null for a missing key, so a missing level makes the
                        // chain throw and the empty catch leaves the pager blank.
                        String json = msg.getResult().optJSONObject("results").optJSONObject("config").optJSONArray("discoverlist").toString();
                        List<GjjHomeEntryItemData> datas = JsonUtils.parseList(json, GjjHomeEntryItemData.class);
                        List<View> views = new ArrayList<View>();
                        count = datas.size();
                        for (int i = 0; i < datas.size(); i++) {
                            views.add(createBannerView(datas.get(i)));
                        }
                        // too few pages for endless paging: repeat them
                        if (views.size() == 1) {
                            views.add(createBannerView(datas.get(0)));
                            views.add(createBannerView(datas.get(0)));
                            views.add(createBannerView(datas.get(0)));
                        } else if (views.size() == 2 || views.size() == 3) {
                            for (int j = 0; j < datas.size(); j++) {
                                views.add(createBannerView(datas.get(j)));
                            }
                        }
                        pagerAdapter = new BannerPagerAdapter(views);
                        pager.setAdapter(pagerAdapter);
                        updateIndicator();
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    private View createBannerView(final GjjHomeEntryItemData data) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.banner_home_item, null);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        // Only a 9 dp left inset is applied to the image.
        image.setPadding(ConvertUtils.dp2px(getContext(), 9.0F), 0, 0, 0);
        String uri = data.getImg();
        image.setImageURI(EntryNavigator.getImageUri(getContext(), uri));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryNavigator.navigate(getContext(), getFragmentManager(), data);
                // The tracked event name is built from the banner's uniqueId.
                EventTracker.onEvent(getContext(), StringUtils.getString(R.string.event_account_banner, data.uniqueId));
            }
        });
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicator();
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    public void updateIndicator() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(autoScrollTask);
    }

    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int current = pager.getCurrentItem();
            // Moves one page forward; the endless count means there is always a next page.
            pager.setCurrentItem(current + 1);
        }
    };

    public class BannerPagerAdapter extends PagerAdapter {
        private List<View> views;

        public BannerPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // Effectively endless, so paging forward never reaches a last page.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the View itself, as returned by instantiateItem.
            return view == object;
        }

        /**
         * Views are left in the container; instantiateItem detaches a reused view before adding it
         * again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            if (views != null && views.size() > 0) {
                // Maps the page to a view, e.g. 4 views and page 10 give index 2; a negative
                // remainder such as -1 becomes 3.
                position = position % views.size();
                if (position < 0) {
                    position = position + views.size();
                }
                v = views.get(position);
                ViewParent parent = v.getParent();
                // addView rejects a view that already has a parent, so a copy still attached
                // elsewhere is removed first.
                if (parent != null) {
                    ((ViewGroup) parent).removeView(v);
                }
                container.addView(v);
            }
            // null when there are no views to show.
            return v;
        }
    }
}
