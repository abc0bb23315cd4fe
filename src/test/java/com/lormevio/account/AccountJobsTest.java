package com.lormevio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.lormevio.adapter.CityListAdapter;
import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.AccountChangedEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.funds.AddAccountActivity;
import com.lormevio.funds.CityChooseActivity;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.GjjCityBranchActivity;
import com.lormevio.funds.GjjOrgsChooseActivity;
import com.lormevio.funds.GjjQueryActivity;
import com.lormevio.funds.SearchCityActivity;
import com.lormevio.nets.LocationManager;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.stub.FundServer;
import com.lormevio.utils.PrefsUtils;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FundServer server;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = FundServer.start();
        PrefsUtils.putString("SP_DOMAIN", server.url());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private UserApiService login() {
        UserApiService service = RetrofitManager.getInstance().createService(UserApiService.class);
        PrefsUtils.putString("token", service.login("13800000001", "pass1234").blockingFirst().results.token);
        return service;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Subscribe
    public void onAccountChanged(AccountChangedEvent event) {
        events.add(event);
    }

    @Test
    public void queryShowsTheAccountHistoryAndClearsOnAccountChange() throws Exception {
        GjjDefaultUserData.AccountInfoEntity account = login().getUserAccountInfo("").blockingFirst().results.accountList.get(0);
        Activity activity = Robolectric.buildActivity(GjjQueryActivity.class,
                GjjQueryActivity.createIntent(app, account.caccount, account.caddressCode, account.businessType)).setup().get();
        final ExpandableListView list = activity.findViewById(R.id.list);
        final ViewPager ads = activity.findViewById(R.id.advertising_pager);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0 && ads.getAdapter() != null);
        assertTrue(list.isGroupExpanded(0));
        ads.getChildAt(0).performClick();
        assertNotNull(next(activity));

        EventBusHolder.getInstance().post(new ChangeAccountEvent());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void addingAnAccountPicksAnOrgThroughListAndSearch() throws Exception {
        login();
        EventBusHolder.getInstance().register(this);
        ActivityController<AddAccountActivity> controller = Robolectric.buildActivity(AddAccountActivity.class,
                AddAccountActivity.newIntent(app, null, 0, -1)).setup();
        AddAccountActivity add = controller.get();
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals(app.getString(R.string.add_account_no_org), ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.tv_org).performClick();
        Intent orgsIntent = next(add);
        GjjOrgsChooseActivity orgs = Robolectric.buildActivity(GjjOrgsChooseActivity.class, orgsIntent).setup().get();
        final ExpandableListView list = orgs.findViewById(R.id.list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        CityListAdapter adapter = (CityListAdapter) list.getExpandableListAdapter();
        adapter.getChildView(0, 0, false, null, list).performClick();
        shadowOf(add).receiveResult(orgsIntent, Activity.RESULT_OK, shadowOf(orgs).getResultIntent());
        assertEquals(adapter.getChild(0, 0).corgname, ((android.widget.TextView) add.findViewById(R.id.tv_org)).getText().toString());

        orgs.findViewById(R.id.tv_search_city).performClick();
        Intent searchIntent = next(orgs);
        assertEquals(1, searchIntent.getIntExtra("CITY_SEARCH_FROM", 0));
        Intent back = search(searchIntent, adapter.getChild(0, 0).corgname);
        assertEquals(AddAccountActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);

        add.findViewById(R.id.tv_submit).performClick();
        assertEquals(app.getString(R.string.add_account_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_account)).setText("300000001");
        ((EditText) add.findViewById(R.id.et_password)).setText("123456");
        add.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> add.isFinishing());
        assertEquals(GjjQueryActivity.class.getName(), next(add).getComponent().getClassName());
        assertEquals(1, events.size());
        EventBusHolder.getInstance().unregister(this);
    }

    /** Types the name in the search page, checks the one match and taps it. */
    private Intent search(Intent intent, String name) {
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(name);
        ListView list = search.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_simple_text_item).performClick();
        return next(search);
    }

    @Test
    public void cityChoiceReturnsThePickAndItsSearchGoesHome() throws Exception {
        CityChooseActivity choose = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
        final ListView list = choose.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        SupportCity.ListEntity first = (SupportCity.ListEntity) list.getAdapter().getItem(0);

        choose.findViewById(R.id.tv_search_city).performClick();
        Intent home = search(next(choose), first.ccityname);
        assertEquals(FundHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(first.ccitycode, ((SupportCity.ListEntity) home.getSerializableExtra("CITY_SELECT")).ccitycode);

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_simple_text_item).performClick();
        assertEquals(first.ccityname, ((SupportCity.ListEntity) shadowOf(choose).getResultIntent().getSerializableExtra("entity")).ccityname);
    }

    @Test
    public void branchesFollowTheFixAndPermission() throws Exception {
        Field instance = LocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(perms);
        GjjCityBranchActivity denied = Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get();
        denied.onRequestPermissionsResult(100, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(perms);
        GjjCityBranchActivity failed = Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get();
        waitFor(() -> "定位失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        PrefsUtils.putString("PARAMS_USER_CITYCODE", "510100");
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(30.66);
        location.setLongitude(104.06);
        location.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
        GjjCityBranchActivity branches = Robolectric.buildActivity(GjjCityBranchActivity.class).setup().get();
        final ListView list = branches.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
    }
}
