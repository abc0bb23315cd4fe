package com.lormevio.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.common.CacheManager;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.NewMainFragment;
import com.lormevio.nets.LocationManager;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.stub.FundServer;
import com.lormevio.ui.LoginBoxDialog;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.PrefsUtils;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Fund server, cleared statics, and FundHomeActivity, whose first page is home. */
public abstract class HomeTestBase {
    FundServer server;
    ActivityController<FundHomeActivity> controller;
    FundHomeActivity activity;

    /** Every place lies in city. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        static String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(java.util.Locale.CHINA);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = FundServer.start();
        PrefsUtils.putString("SP_DOMAIN", server.url());
        ((Map<?, ?>) field(CacheManager.class, "entries").get(CacheManager.getInstance())).clear();
        field(LocationManager.class, "instance").set(null, null);
        EntryNavigator.cachedInstance = null;
    }

    @After
    public void stop() {
        if (controller != null)
            controller.pause().stop().destroy();
        server.shutdown();
    }

    static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    void launch() {
        controller = Robolectric.buildActivity(FundHomeActivity.class).setup();
        activity = controller.get();
    }

    void locateIn(String stored, String located) {
        PrefsUtils.putString("PARAMS_USER_CITY", stored);
        CityGeocoder.city = located;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location("gps");
        fix.setTime(1);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", fix);
        launch();
    }

    void login(String mobile, String password) {
        PrefsUtils.putString("token", RetrofitManager.getInstance().createService(UserApiService.class)
                .login(mobile, password).blockingFirst().results.token);
    }

    /** A view of the home tab (other tabs reuse ids). */
    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof NewMainFragment)
                return (T) f.getView().findViewById(id);
        throw new AssertionError();
    }

    void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    boolean loginBoxShown() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(LoginBoxDialog.TAG) != null;
    }

    /** Runs the main looper, where network answers arrive, until cond holds (10 s at most). */
    static void await(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Assert.assertTrue(cond.call());
    }

    /** The page started last and its WEBPAGE_URL, e.g. "WebActivity http://..."; null for none. */
    String nextStarted() {
        Intent intent;
        do // skips permission requests
            intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null);
        return intent == null ? null : (intent.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " "
                + intent.getStringExtra("WEBPAGE_URL")).replace(" null", "");
    }
}
