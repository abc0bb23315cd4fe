/*
 * Robolectric tests of the service tab inside FundHomeActivity, run against a FundServer started
 * fresh for each test. setUp points SP_DOMAIN at that server, sets the user city to 110100 and
 * empties the four section caches, so the first open of a test must load from the server. openTab
 * opens home, selects the payment tab and takes ServiceFragment's view. It then uses waitFor to
 * pump the main looper until every section has content. tap, assertWeb and pull drive clicks,
 * started pages and pull-to-refresh, and every check reads views found under the tab's root.
 */
package com.lormevio.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.funds.AroundServiceActivity;
import com.lormevio.funds.ForumActivity;
import com.lormevio.funds.ForumDetailActivity;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.PolicyNewsActivity;
import com.lormevio.funds.ServiceFragment;
import com.lormevio.funds.WebActivity;
import com.lormevio.stub.FundServer;
import com.lormevio.ui.DrawableSpan;
import com.lormevio.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab as FundHomeActivity hosts it, against the fund server (city 北京). */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {
    /**
     * One cache key per section; setUp writes an empty value with 0 as the last argument to each,
     * so a test never sees sections cached by an earlier test.
     */
    private static final String[] CACHE_KEYS = {"SERVICE_BANNER", "SERVICE_ENTRY", "SERVICE_AROUND", "SERVICE_POLICY"};
    private FundServer server;
    /**
     * Kept so tearDown can destroy whatever home is open. openHome replaces it, so in the cache
     * test tearDown destroys only the second home.
     */
    private ActivityController<FundHomeActivity> home;

    @Before
    public void setUp() {
        server = FundServer.start();
        PrefsUtils.putString("SP_DOMAIN", server.url());
        PrefsUtils.putString("PARAMS_USER_CITYCODE", "110100");
        PrefsUtils.putString("PARAMS_USER_CITY", "北京");
        for (String key : CACHE_KEYS) CacheManager.getInstance().put(key, "", 0);
        // Starts each test with an empty log, because tap looks for tracked events in ShadowLog.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Both calls run even when a test already shut the server down and destroyed a home
        // itself, as sectionsShowFromServerThenFromCache does.
        if (home != null) home.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void sectionsShowFromServerThenFromCache() throws Exception {
        // First pass loads from the server. The server is then shut down, so the second home can
        // only fill its sections from what the first pass cached.
        assertSections(openTab());
        home.pause().stop().destroy();
        server.shutdown();
        View tab = openHome();
        // Lets posted work run. The cached sections are expected without any waitFor, since no
        // answers are pending.
        idle(10);
        assertSections(tab);
    }

    @Test
    public void pullRefreshReloadsAllFourAndOfflineStopsAtOnce() throws Exception {
        final View tab = openTab();
        // The old adapters are kept so the wait below can prove the refresh replaced both the
        // entry grid's and the banner pager's adapters, not just kept them.
        final Object entries = entryGrid(tab).getAdapter(), banners = pager(tab).getAdapter();
        // Emptying the three lists means the counts of 2, 2 and 1 checked next can only come from
        // the reload that the refresh starts.
        for (int id : new int[]{R.id.ll_forum, R.id.ll_policy_news, R.id.ll_ambitus_service}) ((ViewGroup) tab.findViewById(id)).removeAllViews();
        final SwipeRefreshLayout refresh = pull(tab);
        waitFor(() -> !refresh.isRefreshing() && rows(tab, R.id.ll_forum) == 2 && rows(tab, R.id.ll_policy_news) == 2
                && rows(tab, R.id.ll_ambitus_service) == 1 && entryGrid(tab).getAdapter() != entries && pager(tab).getAdapter() != banners);

        // With a null active network the app sees no connection. The second pull must then end the
        // refresh at once and show the not-connected toast.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(tab);
        // pull sets refreshing to true itself, and no looper time passes before this check. So the
        // listener must clear it synchronously while handling onRefresh.
        assertFalse(refresh.isRefreshing());
        assertEquals(home.get().getString(R.string.gjj_network_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsOpenTheirPagesAndTrackEvents() throws Exception {
        // Two cached banners replace the server's single one. The tap below expects the current
        // page to be the first of them (h5/loan).
        cacheBanners("h5/loan", "h5/forum");
        View tab = openTab();
        // instantiateItem returns the view the adapter built for the page now shown, so the click
        // reaches that banner's own listener.
        View banner = (View) pager(tab).getAdapter().instantiateItem(pager(tab), pager(tab).getCurrentItem());
        assertWeb(tap(banner, "Home_loopDisplayView"), WebActivity.class, server.url() + "h5/loan");
        assertWeb(tap(entryGrid(tab).getChildAt(0), "service_entry_serve_forum"), WebActivity.class, server.url() + "h5/forum");
        // The nearby services are open, so the target goes unprefixed.
        Intent around = tap(row(tab, R.id.ll_ambitus_service, 0), "service_peripheralServices_around_1");
        assertWeb(around, WebActivity.class, server.url() + "h5/around");
        // Only the nearby service page is expected to be shareable, through the WEBPAGE_IS_SHARE
        // extra.
        assertTrue(around.getBooleanExtra("WEBPAGE_IS_SHARE", false));
        // The policy row reacts on its content view. Its URL is absolute, not built from
        // server.url(), and the title comes as an extra.
        Intent news = tap(row(tab, R.id.ll_policy_news, 0).findViewById(R.id.notice_list_content), "service_policy_first");
        assertEquals("http://cms.example/news/1001.html", news.getStringExtra("WEBPAGE_URL"));
        assertEquals("资讯", news.getStringExtra("WEBPAGE_TITLE"));
        assertWeb(tap(row(tab, R.id.ll_forum, 0), "service_community_first"), ForumDetailActivity.class, server.url() + "h5/forum/detail?id=p1");
        // No event is passed, so tap skips the tracking check for this link.
        assertWeb(tap(tab.findViewById(R.id.tv_service_more), null), AroundServiceActivity.class, server.url() + "h5/around");
        assertWeb(tap(tab.findViewById(R.id.tv_policy_more), "service_policy_more"), PolicyNewsActivity.class, server.url() + "h5/policy");
        assertWeb(tap(tab.findViewById(R.id.tv_forum_more), "service_community_more"), ForumActivity.class, server.url() + "h5/forum");
    }

    @Test
    public void pinnedPostTagsCityChangeAndTabUpdate() throws Exception {
        final View tab = openTab();
        // The pinned post's text starts with a two-character placeholder. The next line checks
        // that exactly one DrawableSpan covers characters 0 to 2.
        CharSequence pinned = text(row(tab, R.id.ll_forum, 0), R.id.forum_item_content);
        assertEquals("zd 租房提取多久到账？", pinned.toString());
        assertEquals(1, ((Spanned) pinned).getSpans(0, 2, DrawableSpan.class).length);
        // The comment count and the time are joined with a single space.
        assertEquals("12条评论 2024-01-08 10:20", text(row(tab, R.id.ll_forum, 0), R.id.forum_item_time).toString());
        // The unpinned post gets plain text, with no Spanned, so only pinned posts carry the image
        // span.
        assertFalse(text(row(tab, R.id.ll_forum, 1), R.id.forum_item_content) instanceof Spanned);
        // "提取,租房" gives two labels; only the second has a left margin.
        ViewGroup labels = (ViewGroup) row(tab, R.id.ll_forum, 0).findViewById(R.id.forum_item_label_layout);
        assertEquals(2, labels.getChildCount());
        assertEquals("租房", ((TextView) labels.getChildAt(1)).getText().toString());
        assertEquals(0, ((LinearLayout.LayoutParams) labels.getChildAt(0).getLayoutParams()).leftMargin);
        assertTrue(((LinearLayout.LayoutParams) labels.getChildAt(1).getLayoutParams()).leftMargin > 0);

        // A city pick delivered through newIntent makes the tab reload. Shanghai's data on the
        // server gives one forum row and one policy row.
        home.newIntent(new Intent(home.get(), FundHomeActivity.class).putExtra("CITY_SELECT", new SupportCity.ListEntity("310100", "上海", 2)));
        waitFor(() -> rows(tab, R.id.ll_forum) == 1 && rows(tab, R.id.ll_policy_news) == 1);
        assertEquals("上海首套房贷款经验分享", text(row(tab, R.id.ll_forum, 0), R.id.forum_item_content).toString());

        // The event is posted on the shared bus. After idling, its title is expected on the entry
        // grid's first cell, while the second cell keeps its own title.
        HomeTabUpdateEvent loanTab = new HomeTabUpdateEvent();
        loanTab.index = 1;
        loanTab.title = "借钱";
        loanTab.url = server.url() + "h5/forum";
        EventBusHolder.getInstance().post(loanTab);
        idle(10);
        assertEquals("借钱", text(entryGrid(tab).getChildAt(0), R.id.tv_chanel_title).toString());
        assertEquals("附近网点", text(entryGrid(tab).getChildAt(1), R.id.tv_chanel_title).toString());
    }

    /** Three banners are wrapped as [c, a, b, c, a]; resting on a wrap page jumps to its twin. */
    @Test
    public void bannerWrapAroundListAndAutoScroll() throws Exception {
        // Three banners give five pages. Page 0 and page 4 are copies of the last and the first,
        // and the tab starts on page 1.
        cacheBanners("h5/loan", "h5/forum", "h5/policy");
        View tab = openTab();
        assertEquals(5, pager(tab).getAdapter().getCount());
        assertEquals(1, pager(tab).getCurrentItem());
        pager(tab).setCurrentItem(0, false);
        // idle(0) runs only work that is already due. That is enough for the jump from the copy on
        // page 0 to the real banner on page 3.
        idle(0);
        assertEquals(3, pager(tab).getCurrentItem());
        pager(tab).setCurrentItem(4, false);
        idle(0);
        assertEquals(1, pager(tab).getCurrentItem());
        // After 2000 ms of looper time, auto-scroll has moved from page 1 to page 2.
        idle(2000);
        assertEquals(2, pager(tab).getCurrentItem());
    }

    /** The server's single banner neither cycles, swipes nor scrolls by itself; a tap opens its page. */
    @Test
    public void singleBannerStaysStill() throws Exception {
        View tab = openTab();
        // One banner still yields three adapter pages, but the pager rests on page 0.
        assertEquals(3, pager(tab).getAdapter().getCount());
        assertEquals(0, pager(tab).getCurrentItem());
        // A touch-down at (10, 10) is not consumed, so the pager cannot be swiped.
        assertFalse(pager(tab).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        idle(5000);
        assertEquals(0, pager(tab).getCurrentItem());
        assertWeb(tap(pager(tab).getChildAt(0), "Home_loopDisplayView"), WebActivity.class, server.url() + "h5/policy");
    }

    private View openHome() {
        home = Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup();
        // The payment tab's layout selects the tab that hosts ServiceFragment. Its fragment is
        // then found among the activity's fragments.
        home.get().findViewById(R.id.gjj_payment_layout).performClick();
        for (Fragment f : home.get().getSupportFragmentManager().getFragments())
            if (f instanceof ServiceFragment) return f.getView();
        throw new AssertionError("no service tab");
    }

    private View openTab() throws Exception {
        final View tab = openHome();
        // Waits until every section has content, then drains activities that home started by
        // itself. Otherwise tap would take one of those as the page its click opened.
        waitFor(() -> rows(tab, R.id.ll_forum) > 0 && rows(tab, R.id.ll_policy_news) > 0 && rows(tab, R.id.ll_ambitus_service) > 0
                && entryGrid(tab).getChildCount() > 0 && pager(tab).getAdapter() != null);
        while (shadowOf(home.get()).getNextStartedActivity() != null) ;  // home's own asks
        return tab;
    }

    private static void assertSections(View tab) {
        assertEquals(2, rows(tab, R.id.ll_forum));
        assertEquals(2, rows(tab, R.id.ll_policy_news));
        assertEquals(1, rows(tab, R.id.ll_ambitus_service));
        assertEquals(2, entryGrid(tab).getAdapter().getItemCount());
        assertEquals(3, pager(tab).getAdapter().getCount());
    }

    private void cacheBanners(String... paths) {
        // "[" has length 1, so a comma goes before every object but the first. Two paths give
        // [{...},{...}], each with title "b", the banner image and server.url() plus its path as
        // target.
        StringBuilder json = new StringBuilder("[");
        for (String path : paths)
            json.append(json.length() > 1 ? "," : "").append("{\"title\":\"b\",\"img\":\"").append(server.url())
                    .append("img/banner_loan.png\",\"target\":\"").append(server.url()).append(path).append("\"}");
        // Written with 60 as its last argument, unlike the empty entries from setUp, so the tab
        // reads these banners instead of asking the server.
        CacheManager.getInstance().put("SERVICE_BANNER", json.append("]").toString(), 60);
    }

    /** Clicks v and returns the page it started, checking the tracked event. */
    private Intent tap(View v, String event) {
        // Clears the log so that only the events this click logs are searched.
        ShadowLog.clear();
        v.performClick();
        if (event != null) {
            boolean tracked = false;
            // Looks for an exact "event <name>" message under the MobclickAgent tag. The |= lets
            // any one matching line pass.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) tracked |= item.msg.equals("event " + event);
            assertTrue(event, tracked);
        }
        // Returns null when the click started nothing, and assertWeb then fails on that null.
        return shadowOf(home.get()).getNextStartedActivity();
    }

    /** The intent opens page, and that page shows url. */
    private static void assertWeb(Intent intent, Class<? extends WebActivity> page, String url) {
        // page is bounded by WebActivity, so forum, policy and nearby service pages all have to be
        // WebActivity subclasses to be checked here.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // Building the started page with setup runs its lifecycle. The web view's last loaded URL
        // then shows what the intent made it open.
        WebActivity web = Robolectric.buildActivity(page, intent).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static SwipeRefreshLayout pull(View tab) throws Exception {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.refresh_layout);
        // The listener that the fragment registered sits in the private mListener field. Calling
        // onRefresh on it stands in for a pull gesture, which the test cannot perform.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Mirrors a real pull, which shows the spinner before onRefresh runs, so that the
        // handler's own call to stop refreshing can be observed.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        return refresh;
    }

    private static ViewPager pager(View tab) {
        return (ViewPager) tab.findViewById(R.id.fragment_cycle_viewpager_content);
    }

    private static RecyclerView entryGrid(View tab) {
        return (RecyclerView) tab.findViewById(R.id.gjj_service_entry);
    }

    private static int rows(View tab, int id) {
        return ((ViewGroup) tab.findViewById(id)).getChildCount();
    }

    private static CharSequence text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText();
    }

    private static View row(View tab, int id, int index) {
        // Returns null when index is past the last row.
        return ((ViewGroup) tab.findViewById(id)).getChildAt(index);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the server's answers have made done true. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The budget is 10 s of real time because the server answers on other threads. Each round
        // sleeps 20 ms, then gives the looper 1 ms to run the callbacks those answers posted. done
        // is checked before the first sleep.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(1);
        }
    }
}
