/*
 * Drives the home tab of FundHomeActivity under Robolectric against a local FundServer. It checks
 * offline defaults, city location and switching, login gates, content loading, click navigation
 * with tracking, balance cards and bus-driven refreshes. Each test gets a fresh server and reset
 * static caches from startServer, then calls launch or locateIn to build the activity, and stop
 * tears both down afterwards. Helpers find views only inside NewMainFragment and idle the main
 * looper after clicks so posted work lands. They also report started activities as short strings
 * such as "WebActivity <url>". Network answers arrive on the main looper, so tests wait with
 * waitFor before asserting loaded content.
 */
package com.lormevio.home;

import static com.lormevio.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.lormevio.adapter.CreditCardAdapter;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.CreditCardModel;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.NewMainFragment;
import com.lormevio.nets.LocationManager;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.stub.FundServer;
import com.lormevio.ui.LoginBoxDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.banner.SimpleBanner;
import com.lormevio.ui.recycler.RecyclerViewHolder;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The home tab from FundHomeActivity against the fund server: each job, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * A new server per test, started in startServer before anything reads SP_DOMAIN and shut down
     * in stop.
     */
    FundServer server;
    /**
     * Null until launch runs. launch replaces it, so a test that launches twice must destroy the
     * first activity itself, as the last test does.
     */
    ActivityController<FundHomeActivity> controller;
    FundHomeActivity activity;

    /** Every place lies in city. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so that the shadow, which Robolectric instantiates itself, and the test share one
         * value. Setting it again mid-test changes the answer of every later lookup.
         */
        static String city;

        /**
         * Ignores the coordinates and max and always answers exactly one address whose locality is
         * city, so the located city depends only on what the test set.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(java.util.Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    /**
     * Points the app at this test's server, then empties CacheManager's entries and clears the
     * LocationManager and EntryNavigator statics. Statics outlive a single test and would
     * otherwise carry one test's cached lists or location state into the next.
     */
    @Before
    public void startServer() throws Exception {
        server = FundServer.start();
        PrefsUtils.putString("SP_DOMAIN", server.url());
        ((Map<?, ?>) field(CacheManager.class, "entries").get(CacheManager.getInstance())).clear();
        // The field is static, so the target object passed to set is null as well.
        field(LocationManager.class, "instance").set(null, null);
        EntryNavigator.cachedInstance = null;
    }

    /**
     * Takes the activity through pause, stop and destroy in lifecycle order before the server is
     * shut down. The null check covers a test that failed before launch completed.
     */
    @After
    public void stop() {
        if (controller != null)
            controller.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * getDeclaredField sees only fields declared by cls itself, not inherited ones, which is why
     * the refresh listener is looked up on RefreshLayout's superclass. setAccessible lets private
     * fields be read and written.
     */
    static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * setup drives create, start and resume and makes the activity visible, so the home fragment's
     * views exist when this returns.
     */
    void launch() {
        controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Everything is put in place before launch so the activity sees it at start-up: the stored
     * city in preferences, the city the shadowed Geocoder will report, both location permissions,
     * and a last-known GPS fix that can be read without waiting for updates.
     */
    void locateIn(String stored, String located) {
        PrefsUtils.putString("PARAMS_USER_CITY", stored);
        CityGeocoder.city = located;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location("gps");
        fix.setTime(1);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        launch();
    }

    /**
     * Calls the real login endpoint on the test server, blocks for the answer and stores only the
     * returned token in preferences.
     */
    void login(String mobile, String password) {
        PrefsUtils.putString("token", RetrofitManager.getInstance().createService(UserApiService.class)
                .login(mobile, password).blockingFirst().results.token);
    }

    /** A view of the home tab (other tabs reuse ids). */
    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        // Searches only NewMainFragment's view, since a lookup on the activity could return a
        // same-id view from another tab. Throws AssertionError when the home fragment is not
        // attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof NewMainFragment)
                return (T) f.getView().findViewById(id);
        throw new AssertionError();
    }

    /**
     * A click can post work such as fragment transactions; idling runs it so the following
     * assertion sees the result.
     */
    void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first because showing a dialog fragment commits a transaction that completes on the
     * looper. The box is then found by LoginBoxDialog.TAG.
     */
    boolean loginBoxShown() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(LoginBoxDialog.TAG) != null;
    }

    /** Runs the main looper, where network answers arrive, until cond holds (10 s at most). */

    /** The page started last and its WEBPAGE_URL, e.g. "WebActivity http://..."; null for none. */
    String nextStarted() {
        Intent intent;
        // Recorded intents without a component, such as permission requests, are drained until a
        // page start or none remains.
        do // skips permission requests
            intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null);
        return intent == null ? null : (intent.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " "
                + intent.getStringExtra("WEBPAGE_URL")).replace(" null", "");
    }

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the title from the pager's child at index 0; the tests rely on that child being the
     * first balance card.
     */
    String firstCardTitle(ViewPager pager) {
        return text(pager.getChildAt(0).findViewById(R.id.tv_balance_title));
    }

    /** Taps a row; tells whether its event was tracked. */
    boolean tap(RecyclerView list, int position, String event) {
        // Gives the list a 1000 by 4000 frame and lays it out so view holders exist for the rows;
        // an unlaid list has none to find. The log check scans every StatAgent line of the test so
        // far, so an event tracked by an earlier tap would also match.
        list.layout(0, 0, 1000, 4000);
        click(list.findViewHolderForAdapterPosition(position).itemView);
        return ShadowLog.getLogsForTag("StatAgent").stream().anyMatch(log -> log.msg.endsWith(event));
    }

    @Test
    public void offlineShowsDefaultsStoredCityAndUpdateOfferAndPickChangesCity() {
        // Port 1 on the loopback address has no server, so every section keeps its built-in
        // defaults. The home tab shows five entries headed by 查社保 and the stored city, and a
        // dialog shows for the stored update info with version 99.0.
        PrefsUtils.putString("SP_DOMAIN", "http://127.0.0.1:1/"); // no answer
        PrefsUtils.putString("PARAMS_USER_CITY", "成都");
        PrefsUtils.putString("APP_UPDATE_INFO", "{\"appversion\":\"99.0\"}");
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("成都", text(view(R.id.tv_home_city)));
        RecyclerView entries = view(R.id.rv_chanel);
        assertEquals("查社保", text(entries.getChildAt(0).findViewById(R.id.tv_chanel_title)));
        assertEquals(5, entries.getAdapter().getItemCount());
        click(view(R.id.tv_home_city));
        // The city click starts CityChooseActivity for a result. Feeding RESULT_OK with a
        // SupportCity entity back through onActivityResult must relabel the city as 上海 from that
        // result alone.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.lormevio.funds.CityChooseActivity", request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("entity", new SupportCity.ListEntity("310100", "上海", 2)));
        assertEquals("上海", text(view(R.id.tv_home_city)));
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locatedSupportedCityOffersSwitch() throws Exception {
        // Stored 成都 but located 北京: once location and server answers arrive, a switch dialog
        // appears, and confirming stores 北京's code 110100 and relabels the home city.
        locateIn("成都", "北京");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("110100", PrefsUtils.getString("PARAMS_USER_CITYCODE"));
        assertEquals("北京", text(view(R.id.tv_home_city)));
        // a later fix in another city offers that city, and confirming takes it
        CityGeocoder.city = "上海";
        // A new fix through startLocation goes through the same geocoder shadow, now answering 上海,
        // so a second dialog offers it and confirming stores 310100.
        LocationManager.getInstance().startLocation();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("310100", PrefsUtils.getString("PARAMS_USER_CITYCODE"));
    }

    @Test
    public void loggedOutQueryButtonAsksLoginThenOpensAddAccount() {
        // Logged out, the balance panel is hidden and the query button opens the login box without
        // starting a page. After login as the account-less user, the same button goes to
        // AddAccountActivity.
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
        // The wait covers three independent loads: one credit card, four notice children, and two
        // children in the banner's strip at child 1. Asserting before all three arrive would see
        // empty sections.
        waitFor(() -> cards.getAdapter().getItemCount() == 1 && ((ViewGroup) view(R.id.notice_view)).getChildCount() == 4
                && ((ViewGroup) banner.getChildAt(1)).getChildCount() == 2);
        String url = server.url();
        // Each tap must both track its named event and start the expected page. Page URLs are
        // built from the server's base address, so they are compared against url.
        assertTrue(tap(entries, 2, "home_entry_entry_branch"));
        assertEquals("GjjCityBranchActivity", nextStarted());
        assertTrue(tap(view(R.id.rv_recommend_loan), 1, "home_loan_loan_2"));
        assertEquals("LoanWebActivity " + url + "h5/loan?id=2", nextStarted());
        assertTrue(tap(cards, 0, "home_creditCard_card_1")); // logincheck 1: login first
        assertTrue(loginBoxShown());
        assertNull(nextStarted());
        // The banner's first child holds its pages; tapping the first page opens the loan H5 page
        // in WebActivity.
        click(((ViewGroup) banner.getChildAt(0)).getChildAt(0));
        assertEquals("WebActivity " + url + "h5/loan", nextStarted());
        click(view(R.id.notice_view));
        assertEquals("WebActivity http://gjjcms.example/news/1001.html", nextStarted());
        // a reused card row shows the name again after a card without one
        CreditCardAdapter cardAdapter = (CreditCardAdapter) cards.getAdapter();
        // Binding one holder first to a card without cardName and then to one with it checks that
        // binding sets the name's visibility both ways, not only hides it.
        cardAdapter.setData(JsonUtils.parseList("[{cardUrl:''},{cardUrl:'',cardName:'白金卡'}]", CreditCardModel.class));
        RecyclerViewHolder row = cardAdapter.onCreateViewHolder(cards, 0);
        cardAdapter.onBindViewHolder(row, 0);
        cardAdapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.getView(R.id.tv_card_name).getVisibility());
        // a pull reloads each section, from the cache while it holds one
        CacheManager.getInstance().put("HOME_ENTRY", "[{\"title\":\"缓存入口\"}]", 30);
        RefreshLayout refresh = view(R.id.refresh_home_layout);
        // The listener field is declared on RefreshLayout's superclass, so field() is given that
        // class, and calling onRefresh directly runs the reload without a drag gesture. Afterwards
        // the entries come from the cached HOME_ENTRY list of one item, and refreshing has been
        // switched off.
        refresh.setRefreshing(true);
        ((RefreshLayout.OnRefreshListener) field(RefreshLayout.class.getSuperclass(), "mListener").get(refresh)).onRefresh();
        assertEquals(1, entries.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void messageIconAsksLoginAndBadgeFollowsMessages() {
        launch();
        // The message icon is gated by login like the query button, and opens MyMessageActivity
        // once a token is stored.
        click(view(R.id.iv_home_message));
        assertTrue(loginBoxShown());
        login("13800000001", "pass1234");
        click(view(R.id.iv_home_message));
        assertEquals("MyMessageActivity", nextStarted());
        EventBusHolder.getInstance().post(new MessageEvent(1));
        // The badge is the icon's sibling at index 1. A count of 1 shows it and 0 hides it, both
        // visible right after posting without idling.
        View badge = ((ViewGroup) view(R.id.iv_home_message).getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        EventBusHolder.getInstance().post(new MessageEvent(0));
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void loggedInShowsACardPerBalanceAndFollowsAccountChangeLogoutAndLogin() throws Exception {
        // Logging in before launch makes the first load fetch accounts: this user's balances give
        // six cards and six indicator dots with 公积金 first, and tapping a card opens
        // GjjQueryActivity.
        login("13800000001", "pass1234");
        launch();
        ViewPager pager = view(R.id.pager_balance);
        waitFor(() -> pager.getAdapter().getCount() == 6);
        assertEquals(6, ((ViewGroup) view(R.id.indicator_panel)).getChildCount());
        assertEquals("公积金余额(元)", firstCardTitle(pager));
        click(pager.getChildAt(0));
        assertEquals("GjjQueryActivity", nextStarted());
        // the social-security account becomes the default: its cards come first
        RetrofitManager.getInstance().createService(UserApiService.class).setDefaultAccount("110100654321", "110100", 1).blockingFirst();
        EventBusHolder.getInstance().post(new ChangeAccountEvent());
        waitFor(() -> "养老保险余额(元)".equals(firstCardTitle(pager)));
        // LogoutEvent empties the pager and shows the query button at once. LoginSuccessEvent
        // hides the button at once but reloads the six cards asynchronously.
        EventBusHolder.getInstance().post(new LogoutEvent());
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.tv_query_found).getVisibility());
        EventBusHolder.getInstance().post(new LoginSuccessEvent());
        assertEquals(View.INVISIBLE, view(R.id.tv_query_found).getVisibility());
        waitFor(() -> pager.getAdapter().getCount() == 6);
        // a user without accounts leaves no cached accounts behind
        login("13800000002", "pass5678");
        EventBusHolder.getInstance().post(new LoginSuccessEvent());
        waitFor(() -> view(R.id.tv_query_found).getVisibility() == View.VISIBLE);
        assertNull(CacheManager.getInstance().get("ACCOUNT_INFO"));
    }

    @Test
    public void cachedAccountsGiveOneCardPerBalanceWithItsRules() {
        // Three cached accounts: A with three balances, B with none and C with one, so four cards
        // and four dots. The title/amount pairs show the formatting: 12345.6 becomes 12,345.60, 0
        // becomes 0.00, 1 becomes 1.00, and the negative -3 shows as -.
        CacheManager.getInstance().put("ACCOUNT_INFO", "[{'caccount':'A','businessType':1,'updateddays':11,'balList':["
                + "{'cbalance':'12345.6','type':1},{'cbalance':'-3','type':2},{'cbalance':'0','type':9}]},"
                + "{'caccount':'B','updateddays':10},{'caccount':'C','updateddays':10,'balList':[{'cbalance':'1'}]}]");
        // Marks one card masked before launch; the 医疗保险 card is the one the test then finds
        // masked.
        PrefsUtils.putBoolean("LOCAL_USER_DEFAULT_EYE_CONTROL_KEY_A_1_2", true);
        launch();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the count-up
        ViewPager pager = view(R.id.pager_balance);
        ViewGroup dots = view(R.id.indicator_panel);
        assertEquals(4, dots.getChildCount()); // B has no balances
        Map<String, View> cards = new HashMap<>();
        // Cards are keyed by title/amount because the pager's child order is not asserted, and the
        // TreeSet sorts the keys for a stable comparison.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            cards.put(((TextView) card.findViewById(R.id.tv_balance_title)).getText() + "/"
                    + ((TextView) card.findViewById(R.id.tv_balance_amount)).getText(), card);
        }
        assertEquals("[公积金余额(元)/0.00, 公积金余额(元)/1.00, 养老保险余额(元)/12,345.60, 医疗保险余额(元)/-]",
                new java.util.TreeSet<>(cards.keySet()).toString());
        // past 10 days a card says so; at 10 it does not
        TextView notice = cards.get("养老保险余额(元)/12,345.60").findViewById(R.id.tv_notice);
        assertEquals("数据已11天未更新，请刷新", notice.getText());
        assertEquals(View.GONE, cards.get("公积金余额(元)/1.00").findViewById(R.id.tv_notice).getVisibility());
        // a card's stored mask shows; the eye unmasks it and stores that
        View masked = cards.get("医疗保险余额(元)/-");
        TextView amount = masked.findViewById(R.id.tv_balance_amount);
        // The mask is read through the view's TransformationMethod, which turns any text into six
        // spaced stars. Clicking the eye both shows the plain amount and writes false to the
        // stored flag.
        assertEquals("* * * * * *", amount.getTransformationMethod().getTransformation("-", amount).toString());
        masked.findViewById(R.id.iv_balance_amount).performClick();
        assertFalse(PrefsUtils.getBoolean("LOCAL_USER_DEFAULT_EYE_CONTROL_KEY_A_1_2"));
        assertEquals("-", amount.getTransformationMethod().getTransformation("-", amount).toString());
        // the dark dot follows the page
        pager.setCurrentItem(2);
        int active = ContextCompat.getColor(activity, R.color.blue_333841);
        // Only index 2 may have the active color; every other dot must differ from it.
        for (int i = 0; i < 4; i++)
            assertEquals(i == 2, ((ShapeDrawable) dots.getChildAt(i).getBackground()).getPaint().getColor() == active);
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locatedCityMatchesIgnoringCaseAndIsOfferedOnlyWhenItDiffers() throws Exception {
        // The cached city list starts with a null element before Shanghai. The lookup must get
        // past the null and match the stored SHANGHAI against the located shanghai regardless of
        // case.
        CacheManager.getInstance().put("CITY_CODE_LIST", "[null,{'ccitycode':'310100','ccityname':'Shanghai'}]", 600);
        locateIn("SHANGHAI", "shanghai");
        // Absence cannot be waited for, so the looper is idled for a full second of wall time.
        // This gives the location result a chance to raise a dialog before asserting there is
        // none.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; )
            ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        // Destroyed here because the next locateIn replaces controller, and stop only tears down
        // the last one.
        controller.pause().stop().destroy();
        // Beijing differs from the located shanghai, so this time the switch dialog must appear.
        locateIn("Beijing", "shanghai");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }
}
