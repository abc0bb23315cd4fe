/*
 * Robolectric tests of the app shell: splash launch and its stored config, the intro, the four-tab
 * home, the push badge, the update offer, city selection, the refresh dialog's login flow, back
 * handling and answers that arrive after home is gone. Each test starts its own FundServer and
 * points SP_DOMAIN at it, and also clears the cached splash config. Activities are built one by
 * one from the intents the previous one started, following the launch path from splash to intro to
 * home. Started services are built and started by hand from their recorded intents. waitFor polls
 * until server answers have produced the checked state.
 */
package com.lormevio.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.MessageDeliverEvent;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.busevents.NotificationEvent;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.SupportCity;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundcd.R;
import com.lormevio.funds.AddAccountActivity;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.GjjQueryActivity;
import com.lormevio.funds.IntroActivity;
import com.lormevio.funds.SplashActivity;
import com.lormevio.funds.UserInfoActivity;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.service.AppUpdateService;
import com.lormevio.service.CyPushService;
import com.lormevio.stub.FundServer;
import com.lormevio.utils.FileUtils;
import com.lormevio.utils.LoginChecker;
import com.lormevio.utils.PrefsUtils;
import com.youyu.yysharelib.ShareHelper;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.lormevio.TestWaits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launch, the four-tab home, push and update, from the launcher against the fund server. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private FundServer server;

    @Before
    public void startServer() throws Exception {
        server = FundServer.start();
        PrefsUtils.putString("SP_DOMAIN", server.url());
        // The cache lives as long as the process: drop a splash config that another test left.
        CacheManager.getInstance().put("SPLASH", (String) null, 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Launch stores the config and opens home through the intro; the push socket reaches home until the account exits. */
    @Test
    public void launchOpensHomeAndPushReachesIt() throws Exception {
        // Logs in through the app's own API client against the server and stores the token, so
        // home starts as a logged-in user. blockingFirst holds the test thread until the answer is
        // in.
        PrefsUtils.putString(LoginChecker.TOKEN_KEY, RetrofitManager.getInstance().createService(UserApiService.class)
                .login("13800000001", "pass1234").blockingFirst().results.token);
        // A one-element array lets the anonymous subscriber write the status it receives. The
        // subscriber is registered before splash so that no MessageEvent is missed.
        final int[] badge = {0};
        Object listener = new Object() {
            @com.squareup.otto.Subscribe
            public void on(MessageEvent event) {
                badge[0] = event.getStatus();
            }
        };
        EventBusHolder.getInstance().register(listener);
        // setup runs create, start and resume, which send off the splash config requests.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        File image = new File(splash.getCacheDir(), "splash.jpg");
        // The loan page URL and a non-empty image file both come from the server's splash answers.
        waitFor(() -> !PrefsUtils.getString("LOAN_PAGE_INFO_URL").isEmpty() && image.length() > 0);
        assertTrue(PrefsUtils.getInt("SPLASH_VERSION", 0) > 0);
        assertNotNull(((UpdateModel) PrefsUtils.getObject("APP_UPDATE_INFO", UpdateModel.class)).appversion);
        assertFalse(PrefsUtils.getString("mqgid").isEmpty() || PrefsUtils.getString("ONLINE_SERVICE_TYPE").isEmpty());
        // Splash only asks for CyPushService. Robolectric records the request but does not run the
        // service, so the test starts it below with this same intent.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CyPushService.class.getName(), push.getComponent().getClassName());

        // 1500 ms of looper time is enough for splash to open the intro and finish.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent intro = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // The intro finishes during its own setup, after starting home.
        assertTrue(introActivity.isFinishing());
        FundHomeActivity home = Robolectric.buildActivity(FundHomeActivity.class,
                shadowOf(introActivity).getNextStartedActivity()).setup().get();

        ServiceController<CyPushService> service = Robolectric.buildService(CyPushService.class, push).create().startCommand(0, 1);
        View dot = home.findViewById(R.id.gjj_message_dot);
        // The push reaches home only through the running service. Both the red dot and the status
        // of 1 on the bus are expected.
        waitFor(() -> dot.getVisibility() == View.VISIBLE && badge[0] == 1);
        // Unregistered before later posts, so the badge array is not written after the check.
        EventBusHolder.getInstance().unregister(listener);
        // The dot is hidden synchronously when a delivered-message event is posted on the mine
        // tab, since no idling happens before the check.
        home.findViewById(R.id.gjj_mine_layout).performClick();
        EventBusHolder.getInstance().post(new MessageDeliverEvent(1));
        assertEquals(View.GONE, dot.getVisibility());
        // The broadcast is limited to the app's package. Idling delivers it, and the push service
        // must then stop itself.
        home.sendBroadcast(new Intent(CyPushService.ACTION_ACCOUNT_EXIT).setPackage(home.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Stored version 3 and a cached config: 2 changes nothing, 4 downloads, 0 turns the image off. */
    @Test
    public void splashVersionRules() throws Exception {
        // A three-byte "old" image and stored version 3 set the baseline. The check of length > 3
        // below then shows that a new image replaced it.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "splash.jpg");
        FileUtils.writeBytes(image, "old".getBytes(), true);
        PrefsUtils.putInt("SPLASH_VERSION", 3);
        // A lower version keeps both the stored version and the cached image, which shows instead
        // of a background.
        View view = launchWithSplashConfig(2);
        assertEquals(3, PrefsUtils.getInt("SPLASH_VERSION", 0));
        assertNull("the cached image shows", view.getBackground());
        launchWithSplashConfig(4);
        assertEquals(4, PrefsUtils.getInt("SPLASH_VERSION", 0));
        waitFor(() -> image.length() > 3);
        // Version 0 is stored, but the image file stays. The next launch with 0 falls back to the
        // splash_screen drawable.
        launchWithSplashConfig(0);
        assertEquals(0, PrefsUtils.getInt("SPLASH_VERSION", 0));
        assertTrue(image.exists());
        view = launchWithSplashConfig(0);
        assertEquals(R.drawable.splash_screen, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    /** Only a version newer than the app's (1.0) is offered; accepting downloads it. */
    @Test
    public void acceptedUpdateIsDownloaded() throws Exception {
        // An offer whose version equals the app's own shows no dialog. The same model with 1.0.1
        // then shows one.
        UpdateModel update = new UpdateModel();
        update.appversion = "1.0";
        update.url = server.url() + "download/app.apk";
        PrefsUtils.putObject("APP_UPDATE_INFO", update);
        startHome();
        assertNull(ShadowDialog.getLatestDialog());
        update.appversion = "1.0.1";
        PrefsUtils.putObject("APP_UPDATE_INFO", update);
        startHome();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("ACTION_DOWNLOAD_FILE", download.getAction());
        Robolectric.buildService(AppUpdateService.class, download).create().startCommand(0, 1);
        // Completion is recorded in prefs as the downloaded version and a success flag, and the
        // apk is expected non-empty in downloadDir.
        waitFor(() -> "1.0.1".equals(PrefsUtils.getString("APK_DOWNLOAD_VERSION")));
        assertTrue(PrefsUtils.getBoolean("APK_DOWNLOAD_SUCCESS"));
        assertTrue(new File(AppUpdateService.downloadDir, "fund_update.apk").length() > 0);
    }

    @Test
    public void tabTapsSwitchPagesAndRecolourAndSharesShowTheirToast() {
        FundHomeActivity home = startHome();
        home.findViewById(R.id.gjj_mine_layout).performClick();
        // The mine tab is pager page 3. Selecting it recolours the tab texts and swaps the icons
        // between their select and unselect drawables.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.gjj_pager)).getCurrentItem());
        assertEquals(home.getColor(R.color.gjj_text_blue_3), text(home, R.id.gjj_mine_text).getCurrentTextColor());
        assertEquals(home.getColor(R.color.gjj_text_primary), text(home, R.id.gjj_home_text).getCurrentTextColor());
        assertEquals(R.drawable.gjj_tab_mine_select, iconRes(home, R.id.gjj_mine_img));
        assertEquals(R.drawable.gjj_tab_home_unselect, iconRes(home, R.id.gjj_home_img));

        ShareHelper.share(home, "公积金", "http://share");
        // ShareHelper starts an activity for result. Feeding RESULT_OK back to home gives the
        // success toast.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** A stored selected icon shows on the current loan tab; the missing unselected one falls back. */
    @Test
    public void loanTabSettingsAndIconFallbacks() throws Exception {
        // A 4×4 PNG, Base64-encoded, is stored as the loan tab's selected icon. No unselected icon
        // is stored, so the unselected state keeps the gjj_tab_loan_unselect resource.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        PrefsUtils.putString("LOAN_PAGE_INFO_TITLE", "借钱");
        PrefsUtils.putString("LOAN_PAGE_INFO_ICON_SEL", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        FundHomeActivity home = startHome();
        assertEquals("借钱", text(home, R.id.gjj_loan_text).getText().toString());
        assertEquals(R.drawable.gjj_tab_loan_unselect, iconRes(home, R.id.gjj_loan_img));
        home.findViewById(R.id.gjj_loan_layout).performClick();
        ImageView loanIcon = (ImageView) home.findViewById(R.id.gjj_loan_img);
        // The stored icon is decoded into a bitmap and shown with FIT_CENTER only once the loan
        // tab is current.
        assertTrue(loanIcon.getDrawable() instanceof BitmapDrawable);
        assertEquals(ImageView.ScaleType.FIT_CENTER, loanIcon.getScaleType());

        // A config that arrives while home is up renames the tab and loads its page.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The second splash fetches the loan tab config while the first home is still up. Its
        // title and URL must reach that home's tab and web view.
        waitFor(() -> !PrefsUtils.getString("LOAN_PAGE_INFO_URL").isEmpty());
        assertEquals(PrefsUtils.getString("LOAN_PAGE_INFO_TITLE"), text(home, R.id.gjj_loan_text).getText().toString());
        WebView web = (WebView) home.findViewById(R.id.loan_web_view);
        assertEquals(PrefsUtils.getString("LOAN_PAGE_INFO_URL"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void citySelectionIsStoredOnlyWithCodeAndName() {
        ActivityController<FundHomeActivity> controller = Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup();
        // An entry with an empty code or an empty name is ignored. The concatenation below is
        // empty only when neither pref was written.
        controller.newIntent(new Intent().putExtra("CITY_SELECT", new SupportCity.ListEntity("", "成都", 1)));
        controller.newIntent(new Intent().putExtra("CITY_SELECT", new SupportCity.ListEntity("510100", "", 1)));
        assertEquals("", PrefsUtils.getString("PARAMS_USER_CITYCODE") + PrefsUtils.getString("PARAMS_USER_CITY"));
        // A full entry stores the code and the name and shows the name in the city label.
        controller.newIntent(new Intent().putExtra("CITY_SELECT", new SupportCity.ListEntity("510100", "成都", 1)));
        assertEquals("510100", PrefsUtils.getString("PARAMS_USER_CITYCODE"));
        assertEquals("成都", text(controller.get(), R.id.tv_home_city).getText().toString());
    }

    /** Logged out: log in, then the user's first account or the add-account page, once. Logged in: straight there. */
    @Test
    public void refreshDialogLogsInThenOpensTheAccountPage() throws Exception {
        ActivityController<FundHomeActivity> controller = Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup();
        FundHomeActivity home = controller.get();
        // The mine tab is selected first, so that refreshAndLogIn can check the refresh request
        // switches back to page 0.
        home.findViewById(R.id.gjj_mine_layout).performClick();
        // This user has no fund account, so login leads to the add-account page.
        assertEquals(AddAccountActivity.class.getName(), refreshAndLogIn(controller, "13800000002", "pass5678").getComponent().getClassName());
        // A later notification event must start nothing, so the account page opens only once per
        // login.
        EventBusHolder.getInstance().post(new NotificationEvent());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Logging out makes the next refresh go through the login dialog again, this time for a
        // user whose first account is opened by number.
        UserInfoActivity.clearUserInfo();
        Intent query = refreshAndLogIn(controller, "13800000001", "pass1234");
        assertEquals(GjjQueryActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("110100123456", query.getStringExtra("PARAM_ACCOUNT"));
        // Already logged in, the dialog's right button opens the account page directly, with no
        // login step.
        controller.newIntent(new Intent().putExtra("REFRESH", 111));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertEquals("110100123456", shadowOf(home).getNextStartedActivity().getStringExtra("PARAM_ACCOUNT"));
    }

    /** The refresh dialog while logged out: 立即查看, log in; returns the page that opens next. */
    private static Intent refreshAndLogIn(ActivityController<FundHomeActivity> controller, String phone, String password) throws Exception {
        // The refresh extra shows a dialog whose right button opens the login dialog. That dialog
        // then becomes the latest one.
        controller.newIntent(new Intent().putExtra("REFRESH", 111));
        assertEquals(0, ((ViewPager) controller.get().findViewById(R.id.gjj_pager)).getCurrentItem());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        Intent[] next = new Intent[1];
        // Intents with no component are taken off the queue and skipped, and only the first one
        // with a component is returned.
        waitFor(() -> (next[0] = shadowOf(controller.get()).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Back goes back in the loan page's history first, then leaves home. */
    @Test
    public void backGoesFirstToTheLoanPage() {
        FundHomeActivity home = startHome();
        home.findViewById(R.id.gjj_loan_layout).performClick();
        WebView web = (WebView) home.findViewById(R.id.loan_web_view);
        // Two history entries let the web view go back. The first back press must go back once in
        // the page, and the second must finish home.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(server.url() + "h5/loan?page=2");
        pressBack(home);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    /** Answers that come after home is gone change no view; the service tab still caches its own. */
    @Test
    public void answersAfterHomeIsGoneAreDropped() throws Exception {
        PrefsUtils.putString(LoginChecker.TOKEN_KEY, RetrofitManager.getInstance().createService(UserApiService.class)
                .login("13800000001", "pass1234").blockingFirst().results.token);
        // Rx main-thread work is routed to a TestScheduler, so answers queue up unseen until
        // triggerActions runs them after home is destroyed. The finally block restores the default
        // handler for later tests.
        TestScheduler answers = new TestScheduler();
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> answers);
        try {
            ActivityController<FundHomeActivity> home = Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup();
            Thread.sleep(1000); // the answers arrive and wait unseen
            home.pause().stop().destroy();
            waitFor(() -> {
                // Runs the queued answers on each poll. The test passes once the policy cache and
                // the nickname are filled, without a crash from the views that are gone.
                answers.triggerActions();
                return CacheManager.getInstance().get("SERVICE_POLICY") != null && !PrefsUtils.getString("LOCAL_USER_NICKNAME").isEmpty();
            });
        } finally {
            RxAndroidPlugins.reset();
        }
    }

    private View launchWithSplashConfig(int version) throws Exception {
        // The config holds a version and one image URL per screen density. It is cached under
        // SPLASH, so splash reads it instead of the server's config.
        JSONObject config = new JSONObject().put("version", version);
        for (String density : new String[]{"mdpi", "hdpi", "xhdpi", "xxhdpi"}) {
            config.put(density, server.url() + "splash/" + density + ".jpg");
        }
        CacheManager.getInstance().put("SPLASH", config, 86400);
        return Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.splash_image);
    }

    private static FundHomeActivity startHome() {
        return Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup().get();
    }

    private static void pressBack(Activity activity) {
        // A back press is sent as a key-down followed by a key-up, as a real key produces.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    private static int iconRes(Activity activity, int id) {
        // Reads the resource id the ImageView's drawable was created from, through its shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
