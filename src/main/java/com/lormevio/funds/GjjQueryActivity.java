/*
 * Shows the history of one fund account in a pager of GjjDetailFragment pages, with an optional
 * advertising fragment above it. The account, address code and business type come from the intent
 * that newIntent builds, and the same three values are the arguments of getAccountHistory.
 * loadHistory runs once in onCreate and again on every pull. However the request ends, it closes
 * the dialog and the refresh, then hands every page in pages either the records grouped by year
 * through groupByYear or null on failure.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.data.GjjAccountHistory;
import com.lormevio.data.GjjHisData;
import com.lormevio.fundcd.R;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.ui.RefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * History of one account: the advertising banner over a pager of GjjDetailFragment pages; a pull
 * loads it again.
 */
public class GjjQueryActivity extends BaseActivity {

    /**
     * These extra keys are shared by newIntent and onCreate; changing one side alone loses the
     * value.
     */
    private static final String PARAM_ACCOUNT = "PARAM_ACCOUNT";
    private static final String PARAM_ADDRESS_CODE = "PARAM_ADDRESS_CODE";
    private static final String PARAM_BUSINESS_TYPE = "PARAM_BUSINESS_TYPE";
    private static final String PARAM_SHOW_ADVERTISING = "PARAM_SHOW_ADVERTISING";

    /**
     * The pager adapter serves these by index and showHistory updates all of them. onCreate adds
     * exactly one.
     */
    private final List<GjjDetailFragment> pages = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private String account;
    private String caddressCode;
    private int businessType;

    /**
     * showAdvertising shows the banner above the history; newTask is for callers that hold only
     * the application context.
     */
    public static Intent newIntent(Context context, boolean showAdvertising, boolean newTask, String account, String caddressCode, int businessType) {
        Intent intent = new Intent(context, GjjQueryActivity.class);
        intent.putExtra(PARAM_SHOW_ADVERTISING, showAdvertising);
        intent.putExtra(PARAM_ACCOUNT, account);
        intent.putExtra(PARAM_ADDRESS_CODE, caddressCode);
        intent.putExtra(PARAM_BUSINESS_TYPE, businessType);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * The usual entry: the banner is shown and no new-task flag is added.
     */
    public static Intent createIntent(Context context, String account, String caddressCode, int businessType) {
        return newIntent(context, true, false, account, caddressCode, businessType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gjj_query);
        Intent intent = getIntent();
        account = intent.getStringExtra(PARAM_ACCOUNT);
        caddressCode = intent.getStringExtra(PARAM_ADDRESS_CODE);
        // A missing business type reads as 0, and 0 is then also sent to the service.
        businessType = intent.getIntExtra(PARAM_BUSINESS_TYPE, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(account);

        // After recreation the fragment manager restores the banner it already holds, so the
        // banner is added only on a fresh start. A missing flag counts as true, so intents not
        // built by newIntent still show it.
        if (savedInstanceState == null && intent.getBooleanExtra(PARAM_SHOW_ADVERTISING, true)) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.advertising_container, new GjjQueryAdvertisingFragment()).commit();
        }
        GjjDetailFragment page = new GjjDetailFragment();
        // The page receives position 0 and the account's business type as its arguments.
        page.setArguments(GjjDetailFragment.createArguments(0, businessType));
        pages.add(page);
        ViewPager pager = (ViewPager) findViewById(R.id.detail_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // The one page is both the pager's change listener and the refresh layout's scroll-up
        // callback, so the refresh layout asks this page whether its content can still scroll up.
        pager.addOnPageChangeListener(page);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setup();
        refreshLayout.setChildScrollUpCallback(page);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        loadHistory();
    }

    private void loadHistory() {
        showLoadingDialog();
        RetrofitManager.getInstance().createService(UserApiService.class)
                .getAccountHistory(account, caddressCode, businessType)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<GjjAccountHistory>() {
                    @Override
                    public void onSuccess(GjjAccountHistory history, String desc) {
                        dismissLoadingDialog();
                        // Ends the pull indicator also when the load came from onCreate rather
                        // than a pull.
                        refreshLayout.finishRefresh(null);
                        // A null history or list becomes an empty map through groupByYear, never
                        // null.
                        showHistory(groupByYear(history == null ? null : history.list));
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        dismissLoadingDialog();
                        refreshLayout.finishRefresh(null);
                        // Only code 500 shows the server's own message; every other code shows the
                        // generic error text.
                        showToast(code == 500 ? desc : getString(R.string.gjj_friendly_error_toast));
                        // Passes null rather than an empty map, so the pages receive the failure
                        // case apart from an empty history.
                        showHistory(null);
                    }
                });
    }

    private void showHistory(LinkedHashMap<String, ArrayList<GjjHisData>> data) {
        for (GjjDetailFragment page : pages) {
            // Every page receives the same map instance.
            page.showData(data);
        }
    }

    /**
     * Groups the records, in their order, under the year their date starts with, e.g. "2024年".
     */
    static LinkedHashMap<String, ArrayList<GjjHisData>> groupByYear(List<GjjHisData> list) {
        // The LinkedHashMap keeps years in the order they first appear. For example, dates
        // starting 2024, 2023, 2024 give {2024年: [first, third], 2023年: [second]}.
        LinkedHashMap<String, ArrayList<GjjHisData>> groups = new LinkedHashMap<>();
        // A null list gives an empty map, not null.
        if (list == null) {
            return groups;
        }
        for (GjjHisData data : list) {
            String date = data.getItem1();
            // A null date, or one shorter than four characters, falls under the empty key, so such
            // records still appear together in one group. The first four characters are used as
            // they are, with no check that they are digits.
            String key = date != null && date.length() >= 4 ? date.substring(0, 4) + "年" : "";
            // Each year's list is created the first time its key is seen; records are then
            // appended in input order.
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<GjjHisData>());
            }
            groups.get(key).add(data);
        }
        return groups;
    }
}
