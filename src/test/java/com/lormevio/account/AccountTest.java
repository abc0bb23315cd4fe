/*
 * Exercises the account, city, organization, branch, history and forum screens and adapters
 * against FundServer. setUp starts a fresh server for each test and points SP_DOMAIN at it, and
 * tearDown shuts it down. Clicks are read back as the next started intent, which a test then
 * builds into the following activity or feeds back as a result. TestWaits.waitFor pumps the main
 * looper until server-backed lists fill. Private helpers reach private methods by reflection
 * (call) and render single adapter rows (bind, row, text), so formatting can be asserted without a
 * whole screen.
 */
package com.lormevio.account;

import static com.lormevio.TestWaits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.lormevio.adapter.*;
import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.AccountChangedEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.*;
import com.lormevio.fundcd.R;
import com.lormevio.funds.*;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.stub.FundServer;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PrefsUtils;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onAccountChanged only while a test has registered this instance on the event bus.
     */
    private final List<Object> events = new ArrayList<>();
    private FundServer server;

    @Before
    public void setUp() {
        server = FundServer.start();
        // Must come before any service is created or any activity started, since their addresses
        // are built from SP_DOMAIN.
        PrefsUtils.putString("SP_DOMAIN", server.url());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Subscribe
    public void onAccountChanged(AccountChangedEvent event) {
        events.add(event);
    }

    /**
     * Logs in synchronously with fixed credentials and stores the returned token under "token",
     * the preference whose value later requests send in their token header. It returns the same
     * service for further calls.
     */
    private UserApiService login() {
        UserApiService service = RetrofitManager.getInstance().createService(UserApiService.class);
        PrefsUtils.putString("token", service.login("13800000001", "pass1234").blockingFirst().results.token);
        return service;
    }


    /**
     * Removes and returns the oldest started intent not yet read, so repeated calls walk forward,
     * and gives null once none remain.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Loads a one-item list and renders row 0 with no view to reuse, so the row is freshly
     * inflated.
     */
    private <T> View bind(BaseListAdapter<T> adapter, T item) {
        adapter.setItems(Arrays.asList(item));
        return adapter.getView(0, null, new FrameLayout(app));
    }

    /**
     * Invokes a private single-argument method declared on the target's own class; the cast of the
     * result is unchecked, so a wrong type fails only where the value is used.
     */
    private static <T> T call(Object target, String name, Class<?> type, Object arg) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        return (T) method.invoke(target, arg);
    }

    /**
     * Gives the start and end of the first ForegroundColorSpan as "start-end", for example "0-3"
     * for a three-character prefix. The text must be Spanned and hold at least one such span.
     */
    private static String colourRange(CharSequence text) {
        Spanned spanned = (Spanned) text;
        Object span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        return spanned.getSpanStart(span) + "-" + spanned.getSpanEnd(span);
    }

    @Test
    public void queryShowsTheHistoryAndClearsOnAccountChange() throws Exception {
        // The logged-in user's first account supplies the account number, area code and business
        // type that open the query page.
        GjjDefaultUserData.AccountInfoEntity account = login().getUserAccountInfo("").blockingFirst().results.accountList.get(0);
        Activity activity = Robolectric.buildActivity(GjjQueryActivity.class,
                GjjQueryActivity.createIntent(app, account.caccount, account.caddressCode, account.businessType)).setup().get();
        ExpandableListView list = activity.findViewById(R.id.list);
        ViewPager ads = activity.findViewById(R.id.advertising_pager);
        // Both requests must have answered: three history groups and the advertising pager's
        // adapter.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3 && ads.getAdapter() != null);
        assertTrue(list.isGroupExpanded(0));
        ads.getChildAt(0).performClick();
        assertEquals(GjjCityBranchActivity.class.getName(), next(activity).getComponent().getClassName());
        // Otto delivers posts synchronously, so the cleared history is checked right after the
        // post with no wait.
        EventBusHolder.getInstance().post(new ChangeAccountEvent());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void addingAnAccountTakesAnOrgFromTheListOrTheSearch() throws Exception {
        login();
        // Registered so onAccountChanged counts AccountChangedEvent posts during the submit below.
        EventBusHolder.getInstance().register(this);
        ActivityController<AddAccountActivity> controller = Robolectric.buildActivity(AddAccountActivity.class,
                AddAccountActivity.newIntent(app, null, 0, -1)).setup();
        AddAccountActivity add = controller.get();
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals(app.getString(R.string.add_account_no_org), ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.tv_org).performClick();
        Intent orgsIntent = next(add);
        GjjOrgsChooseActivity orgs = Robolectric.buildActivity(GjjOrgsChooseActivity.class, orgsIntent).setup().get();
        ExpandableListView list = orgs.findViewById(R.id.list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        ((CityListAdapter) list.getExpandableListAdapter()).getChildView(0, 0, false, null, list).performClick();
        shadowOf(add).receiveResult(orgsIntent, Activity.RESULT_OK, shadowOf(orgs).getResultIntent());
        assertEquals("北京", text(add.getWindow().getDecorView(), R.id.tv_org));

        // Second path: the org page opens the city search, and the match leads back to
        // AddAccountActivity as a new intent on the same controller, replacing the org chosen
        // before.
        orgs.findViewById(R.id.tv_search_city).performClick();
        controller.newIntent(search(next(orgs), "上海", AddAccountActivity.class));
        add.findViewById(R.id.tv_submit).performClick();
        // An org is chosen, but the account and password are still empty, so the toast changes to
        // the empty-fields message.
        assertEquals(app.getString(R.string.add_account_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_account)).setText("310100556677");
        ((EditText) add.findViewById(R.id.et_password)).setText("556677");
        add.findViewById(R.id.tv_submit).performClick();
        // Submit completes asynchronously against the server. The page then finishes, opens the
        // query page and posts exactly one AccountChangedEvent.
        waitFor(add::isFinishing);
        assertEquals(GjjQueryActivity.class.getName(), next(add).getComponent().getClassName());
        assertEquals(1, events.size());
        EventBusHolder.getInstance().unregister(this);
    }

    /** Types the name in the search page, taps the one match and returns where it leads. */
    private static Intent search(Intent intent, String name, Class<?> target) {
        // The count is checked right after setText, so the page must filter while the text is
        // being set; exactly one match is required.
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(name);
        ListView list = search.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_simple_text_item).performClick();
        Intent back = next(search);
        assertEquals(target.getName(), back.getComponent().getClassName());
        return back;
    }

    @Test
    public void cityChoiceGoesHomeFromAnEntryOrReturnsThePick() throws Exception {
        CityChooseActivity choose = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
        ListView list = choose.findViewById(R.id.list);
        // The server lists four supported cities.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Without a calling activity, a pick starts a new screen carrying the city under
        // CITY_SELECT. Once FundHomeActivity is set as the caller, the same pick is returned as a
        // result under "entity".
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("北京", ((SupportCity.ListEntity) next(choose).getSerializableExtra("CITY_SELECT")).ccityname);
        shadowOf(choose).setCallingActivity(new ComponentName(app, FundHomeActivity.class));
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("北京", ((SupportCity.ListEntity) shadowOf(choose).getResultIntent().getSerializableExtra("entity")).ccityname);
        choose.findViewById(R.id.tv_search_city).performClick();
        // Searching from this page leads to FundHomeActivity with the chosen city and its code in
        // CITY_SELECT.
        Intent home = search(next(choose), "成都", FundHomeActivity.class);
        assertEquals("510100", ((SupportCity.ListEntity) home.getSerializableExtra("CITY_SELECT")).ccitycode);
    }

    @Test
    public void branchesFollowThePermissionAndTheFix() throws Exception {
        // Resets the static instance field of the app's own LocationManager to null, so state from
        // an earlier test does not carry over into these activities.
        Field instance = com.lormevio.nets.LocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // With both permissions denied and a denied result for request 100, the page must leave a
        // dialog showing.
        shadowOf(app).denyPermissions(perms);
        Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get()
                .onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Permissions are granted but no last known location exists, so the page reports a
        // location failure in a toast.
        shadowOf(app).grantPermissions(perms);
        Robolectric.buildActivity(GjjCityBranchActivity.class).setup();
        waitFor(() -> "定位失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        // With a city code stored and a GPS location set, four branches load. The first shows a
        // distance of 0 m, so the location coincides with that branch's position.
        PrefsUtils.putString("PARAMS_USER_CITYCODE", "110100");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(39.9393);
        location.setLongitude(116.4346);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        ListView list = Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("东城管理部", ((GjjLocData) list.getAdapter().getItem(0)).cname);
        assertEquals("距离0m", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_branch_distance)).getText().toString());
    }

    @Test
    public void orgsGetSortLettersAndBecomeCities() throws Exception {
        // Built but not set up, so no request runs; only the private sorting and conversion
        // methods are called.
        GjjOrgsChooseActivity activity = Robolectric.buildActivity(GjjOrgsChooseActivity.class).get();
        // The lenient JSON has one group titled 热门 and one titled beijing; their sort letters come
        // out as "#" and "B".
        ArrayList<SupportOrgs.ListEntity> sorted = call(activity, "buildSortedList", List.class, Arrays.asList(JsonUtils.fromJson(
                "[{sectiontitle:'热门',sectionorgs:[{corgname:'成都'}]},{sectiontitle:beijing,sectionorgs:[{ccitycode:c北京,corgname:'北京'}]}]",
                SupportOrgs.GroupEntity[].class)));
        assertEquals("#B", sorted.get(0).getCsortletter() + sorted.get(1).getCsortletter());
        // A null inserted among the entries must be dropped by convertToCities, leaving two cities
        // with code and name copied across.
        sorted.add(1, null);
        ArrayList<SupportCity.ListEntity> cities = call(activity, "convertToCities", ArrayList.class, sorted);
        assertEquals(2, cities.size());
        assertEquals("c北京|北京", cities.get(1).ccitycode + "|" + cities.get(1).ccityname);
        // offline the page asks nothing and does not stay behind its loading dialog
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(GjjOrgsChooseActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchMatchesAndHighlightsTheKeywordLiterally() {
        CitySearchAdapter adapter = new CitySearchAdapter(app, R.layout.list_simple_text_item);
        List<SupportCity.ListEntity> list = Arrays.asList(new SupportCity.ListEntity("1", "xa.b", 0),
                new SupportCity.ListEntity("2", "axb", 0), null, new SupportCity.ListEntity("3", "A.B", 0));
        // The keyword "a." must match as plain text: "xa.b" contains it, "axb" would match only if
        // the dot were a wildcard, the null entry is skipped, and "A.B" differs in case. The
        // highlight covers characters 1 to 3 of "xa.b".
        adapter.filterCities(list, "a.");
        assertEquals(1, adapter.getCount());
        assertEquals("1-3", colourRange(((TextView) adapter.getView(0, null, new FrameLayout(app))).getText()));
        // An empty keyword leaves the count at 1, not at the three non-null entries.
        adapter.filterCities(list, "");
        assertEquals(1, adapter.getCount());
    }

    /**
     * Renders one child of group 0 and joins its time, title and money texts with "|".
     */
    private String row(GjjHistoryAdapter adapter, int child) {
        View row = adapter.getChildView(0, child, false, null, new FrameLayout(app));
        return text(row, R.id.item_time) + "|" + text(row, R.id.item_title) + "|" + text(row, R.id.item_money);
    }

    @Test
    public void historyRowsFormatDatesAndYuan() {
        LinkedHashMap<String, ArrayList<GjjHisData>> data = new LinkedHashMap<>();
        // One group holds four rows with different date shapes (a full year-month-day text, eight
        // digits, six digits, a dashed year-month) and different amount shapes.
        data.put("2024年", new ArrayList<>(Arrays.asList(JsonUtils.fromJson("[{item1:'2024年03月05日',item2:'汇缴',item3:'1元00元'},"
                + "{item1:'20240305',item2:'3000'},{item1:'202403',item2:'3000元',item3:''},{item1:'2024-03',item3:'5'}]", GjjHisData[].class))));
        // Type 0 uses item2 as the title and item3 as the money. The full date loses its year
        // part, "1元00元" becomes "100元", and a missing title stays empty while a bare "5" gains 元.
        GjjHistoryAdapter fund = new GjjHistoryAdapter(app, 0);
        fund.setData(data);
        assertEquals("03月05日|汇缴|100元", row(fund, 0));
        assertEquals("2024-03||5元", row(fund, 3));
        // Type 1 shows item2 as the amount with 元 added once, and leaves the money field empty.
        // Eight digits become month and day, and six digits become a two-digit year and month.
        GjjHistoryAdapter social = new GjjHistoryAdapter(app, 1);
        social.setData(data);
        assertEquals("03月05日|3000元|", row(social, 1));
        assertEquals("24年03月|3000元|", row(social, 2));
    }

    @Test
    public void branchParsingStopsAtABadElement() throws Exception {
        // parseBranches stops at the first element that is not an object. The string element ends
        // parsing, so the object after it is never read and only two branches remain.
        List<GjjLocData> branches = call(Robolectric.buildActivity(GjjCityBranchActivity.class).get(), "parseBranches",
                JSONArray.class, new JSONArray("[{\"cname\":\"一\"},{\"cname\":\"二\"},\"bad\",{\"cname\":\"三\"}]"));
        assertEquals(2, branches.size());
        assertEquals("二", branches.get(1).cname);
    }

    /**
     * Sets the comment type and origin fields, binds the item with the adapter matching its class,
     * and returns the origin text, or null when that view is not visible.
     */
    private CharSequence origin(ForumMinePostCommentedInfo item, int type, String content) {
        item.commentType = type;
        item.originContent = content;
        item.originAuthorName = "张三";
        BaseListAdapter adapter = item instanceof ReplyPostInfo ? new ReplyPostAdapter(app, R.layout.list_forum_comment_item)
                : new ForumCommentedAdapter(app, R.layout.list_forum_comment_item);
        TextView view = bind(adapter, item).findViewById(R.id.tv_origin_message);
        return view.getVisibility() == View.VISIBLE ? view.getText() : null;
    }

    @Test
    public void forumRowsBindAndColourOnlyTheOriginPrefix() {
        // Type 0 prefixes the origin with 原文：, and type 1 with @, the author's name and a newline.
        // In both, only the first three characters are coloured, and an empty origin hides the
        // view.
        CharSequence comment = origin(new ForumMinePostCommentedInfo(), 0, "好文");
        assertEquals("原文：好文 0-3", comment + " " + colourRange(comment));
        CharSequence reply = origin(new ReplyPostInfo(), 1, "好文");
        assertEquals("@张三\n好文 0-3", reply + " " + colourRange(reply));
        assertNull(origin(new ForumMinePostCommentedInfo(), 0, ""));

        // with no stored avatar the forum default stands in; a reused row without a latest comment is cleared
        PrefsUtils.putString("LOCAL_USER_NICKNAME", "我");
        bind(new ForumMinePostAdapter(app, R.layout.list_forum_comment_item), JsonUtils.fromJson("{articleAuthorThumbnailURL20:''}", ForumMinePostInfo.class));
        ReplyPostInfo commented = JsonUtils.fromJson("{articleLatestCmt:{commentAuthorName:'我',commentContent:'回复',commentAuthorThumbnailURL:''}}", ReplyPostInfo.class);
        // Binding row 1 into the view made for row 0 checks that an item without a latest comment
        // clears the message and nickname left by the earlier item.
        for (BaseListAdapter adapter : new BaseListAdapter[]{new ReplyPostAdapter(app, R.layout.list_forum_comment_item),
                new ForumCommentedAdapter(app, R.layout.list_forum_comment_item)}) {
            adapter.setItems(Arrays.asList(commented, new ReplyPostInfo()));
            View reused = adapter.getView(0, null, new FrameLayout(app));
            assertEquals("回复", text(reused, R.id.tv_comment_message));
            adapter.getView(1, reused, new FrameLayout(app));
            assertEquals("", text(reused, R.id.tv_comment_message) + text(reused, R.id.tv_nickname));
        }
        PrefsUtils.putString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY", "forum_default_avatar");
        // With a default photo key stored and an empty thumbnail URL, the user's own post shows
        // its content and hides the origin line.
        View row = bind(new ForumMinePostAdapter(app, R.layout.list_forum_comment_item),
                JsonUtils.fromJson("{articleContent:'我的帖子',articleAuthorThumbnailURL20:''}", ForumMinePostInfo.class));
        assertEquals("我的帖子", text(row, R.id.tv_comment_message));
        assertEquals(View.GONE, row.findViewById(R.id.tv_origin_message).getVisibility());
        // Tax rows put the city name into the simple text row.
        View tax = bind(new InsuranceTaxAdapter(app, R.layout.list_simple_text_item), JsonUtils.fromJson("{city:'成都'}", InsuranceTaxData.class));
        assertEquals("成都", text(tax, R.id.tv_simple_text_item));
    }
}
