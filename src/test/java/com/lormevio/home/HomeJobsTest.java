package com.lormevio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.banner.SimpleBanner;
import com.lormevio.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Each job of the home tab, from FundHomeActivity against the fund server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeTestBase {

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    String firstCardTitle(ViewPager pager) {
        return text(pager.getChildAt(0).findViewById(R.id.tv_balance_title));
    }

    /** Taps a row; tells whether its event was tracked. */
    boolean tap(RecyclerView list, int position, String event) {
        list.layout(0, 0, 1000, 4000);
        click(list.findViewHolderForAdapterPosition(position).itemView);
        return ShadowLog.getLogsForTag("StatAgent").stream().anyMatch(log -> log.msg.endsWith(event));
    }

    @Test
    public void cityLabelShowsStoredCityAndPickChangesItAndUpdateIsOffered() {
        PrefsUtils.putString("PARAMS_USER_CITY", "成都");
        PrefsUtils.putString("APP_UPDATE_INFO", "{\"appversion\":\"99.0\"}");
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("成都", text(view(R.id.tv_home_city)));
        click(view(R.id.tv_home_city));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.lormevio.funds.CityChooseActivity", request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("entity", new SupportCity.ListEntity("310100", "上海", 2)));
        assertEquals("上海", text(view(R.id.tv_home_city)));
    }

    @Test
    @Config(shadows = HomeTestBase.CityGeocoder.class)
    public void locatedSupportedCityOffersSwitch() throws Exception {
        locateIn("成都", "北京");
        await(() -> ShadowDialog.getLatestDialog() != null);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("110100", PrefsUtils.getString("PARAMS_USER_CITYCODE"));
        assertEquals("北京", text(view(R.id.tv_home_city)));
    }

    @Test
    public void loggedInShowsOneCardPerBalanceAndTapOpensQuery() throws Exception {
        login("13800000001", "pass1234");
        launch();
        ViewPager pager = view(R.id.pager_balance);
        await(() -> pager.getAdapter().getCount() == 6);
        assertEquals(6, ((ViewGroup) view(R.id.indicator_panel)).getChildCount());
        assertEquals("公积金余额(元)", firstCardTitle(pager));
        click(pager.getChildAt(0));
        assertEquals("GjjQueryActivity", nextStarted());
    }

    @Test
    public void loggedOutQueryButtonAsksLoginThenOpensAddAccount() {
        launch();
        assertEquals(View.INVISIBLE, view(R.id.include_balance_panel).getVisibility());
        click(view(R.id.tv_query_found));
        assertTrue(loginBoxShown());
        assertNull(nextStarted());
        login("13800000002", "pass5678");
        click(view(R.id.tv_query_found));
        assertEquals("AddAccountActivity", nextStarted());
    }

    @Test
    public void contentLoadsClicksNavigateAndTrackAndPullReloads() throws Exception {
        launch();
        RecyclerView entries = view(R.id.rv_chanel);
        RecyclerView cards = view(R.id.rv_credit_card);
        SimpleBanner banner = view(R.id.simple_banner);
        assertEquals("查社保", text(entries.getChildAt(0).findViewById(R.id.tv_chanel_title))); // a default
        await(() -> cards.getAdapter().getItemCount() == 1 && ((ViewGroup) view(R.id.notice_view)).getChildCount() == 4
                && ((ViewGroup) banner.getChildAt(1)).getChildCount() == 2);
        String url = server.url();
        assertTrue(tap(entries, 2, "home_entry_entry_branch"));
        assertEquals("GjjCityBranchActivity", nextStarted());
        assertTrue(tap(view(R.id.rv_recommend_loan), 1, "home_loan_loan_2"));
        assertEquals("LoanWebActivity " + url + "h5/loan?id=2", nextStarted());
        assertTrue(tap(cards, 0, "home_creditCard_card_1")); // logincheck 1: login first
        assertTrue(loginBoxShown());
        assertNull(nextStarted());
        click(((ViewGroup) banner.getChildAt(0)).getChildAt(0));
        assertEquals("WebActivity " + url + "h5/loan", nextStarted());
        click(view(R.id.notice_view));
        assertEquals("WebActivity http://gjjcms.example/news/1001.html", nextStarted());
        // a pull reloads each section, from the cache while it holds one
        CacheManager.getInstance().put("HOME_ENTRY", "[{\"title\":\"缓存入口\"}]", 30);
        RefreshLayout refresh = view(R.id.refresh_home_layout);
        refresh.setRefreshing(true);
        ((RefreshLayout.OnRefreshListener) field(RefreshLayout.class.getSuperclass(), "mListener").get(refresh)).onRefresh();
        assertEquals(1, entries.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void messageIconAsksLoginAndBadgeFollowsMessages() {
        launch();
        click(view(R.id.iv_home_message));
        assertTrue(loginBoxShown());
        login("13800000001", "pass1234");
        click(view(R.id.iv_home_message));
        assertEquals("MyMessageActivity", nextStarted());
        EventBusHolder.getInstance().post(new MessageEvent(1));
        View badge = ((ViewGroup) view(R.id.iv_home_message).getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        EventBusHolder.getInstance().post(new MessageEvent(0));
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void loginAccountChangeAndLogoutUpdateThePanel() throws Exception {
        launch();
        ViewPager pager = view(R.id.pager_balance);
        login("13800000001", "pass1234");
        EventBusHolder.getInstance().post(new LoginSuccessEvent());
        await(() -> pager.getAdapter().getCount() == 6);
        assertEquals(View.INVISIBLE, view(R.id.tv_query_found).getVisibility());
        // the social-security account becomes the default: its cards come first
        RetrofitManager.getInstance().createService(UserApiService.class).setDefaultAccount("110100654321", "110100", 1).blockingFirst();
        EventBusHolder.getInstance().post(new ChangeAccountEvent());
        await(() -> "养老保险余额(元)".equals(firstCardTitle(pager)));
        EventBusHolder.getInstance().post(new LogoutEvent());
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.tv_query_found).getVisibility());
    }
}
