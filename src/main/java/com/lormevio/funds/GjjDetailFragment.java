/*
 * Shows history records as an expandable list, one group per key of a LinkedHashMap in its
 * insertion order. The business type comes from the arguments built by createArguments and is
 * given to GjjHistoryAdapter. Records arrive from outside through showData, and an account change
 * event delivered through an Otto @Subscribe handler clears them. canChildScrollUp lets a
 * RefreshLayout ask whether the list is scrolled away from its top. The page-change callbacks are
 * empty.
 */
package com.lormevio.funds;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lormevio.adapter.GjjHistoryAdapter;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.data.GjjHisData;
import com.lormevio.fundcd.R;
import com.lormevio.ui.RefreshLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GjjDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, RefreshLayout.ChildScrollUpCallback {

    private ExpandableListView listView;
    private ImageView noDataView;
    private GjjHistoryAdapter adapter;
    private int businessType = 0;

    /**
     * Stores "POS" and "BUSINESS_TYPE"; onCreateView reads only BUSINESS_TYPE.
     */
    public static Bundle createArguments(int pos, int businessType) {
        Bundle args = new Bundle();
        args.putInt("POS", pos);
        args.putInt("BUSINESS_TYPE", businessType);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set, e.g. from createArguments; the type is read before initViews
        // because the adapter is created with it.
        businessType = getArguments().getInt("BUSINESS_TYPE");
        View view = inflater.inflate(R.layout.gjj_detail_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.list);
        noDataView = (ImageView) view.findViewById(R.id.list_nodata_view);

        adapter = new GjjHistoryAdapter(getContext(), businessType);
        listView.setAdapter(adapter);
        // A null indicator removes the default group arrow.
        listView.setGroupIndicator(null);
        listView.setChildDivider(ContextCompat.getDrawable(context, R.drawable.gjj_divider));
    }

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        // Clears the records and also hides the no-data image, so the page stays blank until
        // showData runs again.
        adapter.setData(null);
        noDataView.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    public void showData(LinkedHashMap<String, ArrayList<GjjHisData>> data) {
        try {
            // The no-data image appears for a null or empty map, but the adapter is still given
            // that value.
            if (data != null && data.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
            adapter.setData(data);
            // The first group is opened only when the list has rows; expanding group 0 of an empty
            // list is avoided.
            if (listView.getCount() > 0) {
                listView.expandGroup(0);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the visibility may already have changed while the
            // adapter kept its old data.
            Log.e("GjjDetailFragment", e.toString());
        }
    }

    @Override
    public boolean canChildScrollUp() {
        if (listView != null) {
            // Below API 14 the check is done by hand: the list counts as scrolled when the first
            // visible position is past 0 or the first child's top lies above the top padding, e.g.
            // position 0 with top -5 and padding 0 gives true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (listView instanceof AbsListView) {
                    final AbsListView absListView = (AbsListView) listView;
                    return absListView.getChildCount() > 0
                            && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                            .getTop() < absListView.getPaddingTop());
                } else {
                    return ViewCompat.canScrollVertically(listView, -1) || listView.getScrollY() > 0;
                }
            } else {
                // Direction -1 asks whether the list can still scroll toward its top.
                return ViewCompat.canScrollVertically(listView, -1);
            }
        }
        // Before onCreateView has run there is no list, so a pull is never blocked.
        return false;
    }
}
