/*
 * Exercises the mine tab, the fourth page of FundHomeActivity, and the pages it opens, under
 * Robolectric with native graphics and a per-test FundServer. Started activities are only
 * recorded, so tests take each recorded intent with next and launch it themselves. launch also
 * remembers every controller for tearDown. The test registers itself on the app's Otto bus and
 * records LoginSuccessEvent, LogoutEvent and ChangeAccountEvent in arrival order, so tests can
 * check what the app posted. Avatars are checked by drawing the photo view and reading its center
 * pixel, and network-driven results are awaited with waitFor.
 */
package com.lormevio.mine;

import static com.lormevio.TestWaits.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.fundcd.R;
import com.lormevio.funds.*;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.stub.FundServer;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PrefsUtils;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The mine tab's jobs, from FundHomeActivity's fourth page against the fund server, with their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest {

    /**
     * The Robolectric application, used for string resources and for the broadcasts it recorded.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FundServer server;
    /**
     * Every launched controller, destroyed in launch order in tearDown. Pages started from other
     * pages are launched through the same helper, so none is left running.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Bus events in arrival order; tests read events.get(0) to see the first one the app posted.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = FundServer.start();
        PrefsUtils.putString("SP_DOMAIN", server.url());
        EventBusHolder.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // Unregisters first so events posted while activities are destroyed are not recorded, then
        // closes every activity before the server stops.
        EventBusHolder.getInstance().unregister(this);
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        server.shutdown();
    }

    /**
     * Otto dispatches by parameter type, so each of these overloads receives only its own event.
     */
    @Subscribe public void on(LoginSuccessEvent event) { events.add(event); }

    @Subscribe public void on(LogoutEvent event) { events.add(event); }

    @Subscribe public void on(ChangeAccountEvent event) { events.add(event); }

    /**
     * A null intent lets Robolectric build a default one. Passing an intent taken from next starts
     * the page the app asked for, with its extras.
     */
    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Home switched to its fourth tab; gives that tab's view. */
    private View mineTab(FundHomeActivity home) {
        // Switching tabs may record activity starts; clearing them leaves next returning only
        // starts caused by the test's own clicks. The view is found through UserCenterFragment,
        // failing if it is not attached.
        click(home, R.id.gjj_mine_layout);
        shadowOf(home).clearNextStartedActivities();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            if (fragment instanceof UserCenterFragment) return fragment.getView();
        throw new AssertionError("no mine tab");
    }

    private static UserApiService api() {
        return RetrofitManager.getInstance().createService(UserApiService.class);
    }

    /**
     * Besides the token, stores the mobile under LOCAL_USER_INFO_MOBILENO_KEY, which the
     * set-password page later shows.
     */
    private static void login(String mobile, String password) {
        PrefsUtils.putString("token", api().login(mobile, password).blockingFirst().results.token);
        PrefsUtils.putString("LOCAL_USER_INFO_MOBILENO_KEY", mobile);
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Renders the view into an ARGB_8888 bitmap and returns the middle pixel's color. This needs
     * NATIVE graphics mode to draw real pixels, and a laid-out view, since createBitmap rejects a
     * zero width or height.
     */
    private static int centerPixel(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void loggedOutTabShowsStoredUserAndTheLoginBoxLogsIn() throws Exception {
        // Nickname and default photo are stored before launch so the logged-out tab shows them;
        // the expected color is the one found at the center of that avatar.
        PrefsUtils.putString("LOCAL_USER_NICKNAME", "小王");
        PrefsUtils.putString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY", "gjj_avatar_2");
        FundHomeActivity home = launch(FundHomeActivity.class, null);
        View tab = mineTab(home);
        assertEquals("小王", text(tab, R.id.tv_user_nickname));
        assertEquals(0xFF3DAA5C, centerPixel(tab.findViewById(R.id.image_user_photo)));

        FragmentManager fm = home.getSupportFragmentManager();
        // Each of these five entries must open the login box and start no page. Any box left open
        // is dismissed and the looper idled before the click, so the box found afterwards was
        // opened by that click.
        for (int id : new int[]{R.id.panel_user_center_head, R.id.tv_credit_card, R.id.tv_my_deposition, R.id.tv_online_service, R.id.tv_account_manager}) {
            if (fm.findFragmentByTag("LoginBox") != null) ((DialogFragment) fm.findFragmentByTag("LoginBox")).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            tab.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(next(home));
            assertNotNull(fm.findFragmentByTag("LoginBox"));
        }
        View box = fm.findFragmentByTag("LoginBox").getView();
        // An empty phone is refused locally with a toast before any request.
        click(box, R.id.tv_login);
        assertEquals(app.getString(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());

        type(box, R.id.et_login_phone, "13800000001");
        type(box, R.id.et_login_pwd, "wrong999");
        click(box, R.id.tv_login);
        // The second toast is the server's refusal of the wrong password, and the token stays
        // empty.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("", PrefsUtils.getString("token"));

        type(box, R.id.et_login_pwd, "pass1234");
        click(box, R.id.tv_login);
        // The right password closes the box, stores the mobile and posts LoginSuccessEvent. The
        // server's nickname 小林 reaches the tab afterwards.
        waitFor(() -> fm.findFragmentByTag("LoginBox") == null);
        assertEquals("13800000001", PrefsUtils.getString("LOCAL_USER_INFO_MOBILENO_KEY"));
        assertTrue(events.get(0) instanceof LoginSuccessEvent);
        waitFor(() -> "小林".equals(text(tab, R.id.tv_user_nickname)));
    }

    @Test
    public void entriesOpenTheirPagesAndShareReportsItsResult() throws Exception {
        login("13800000001", "pass1234");
        // Stores the server's account list under ACCOUNT_INFO in preferences, the same list
        // AccountListActivity must show row for row.
        PrefsUtils.putString("ACCOUNT_INFO", JsonUtils.toJson(api().getUserAccountInfo("").blockingFirst().results.accountList));
        FundHomeActivity home = launch(FundHomeActivity.class, null);
        View tab = mineTab(home);

        click(tab, R.id.tv_account_manager);
        AccountListActivity accounts = launch(AccountListActivity.class, next(home));
        ListView list = accounts.findViewById(R.id.lv_accounts);
        List<?> stored = PrefsUtils.getObject("ACCOUNT_INFO", GjjDefaultUserData.AccountInfoEntity.class);
        assertEquals(stored.size(), list.getAdapter().getCount());
        // Clicking the last account posts a bus event and opens GjjQueryActivity; the wait holds
        // until that event is recorded.
        list.performItemClick(null, stored.size() - 1, 0);
        waitFor(() -> !events.isEmpty());
        assertEquals(GjjQueryActivity.class.getName(), next(accounts).getComponent().getClassName());
        click(accounts, R.id.tv_add_account);
        assertEquals(AddAccountActivity.class.getName(), next(accounts).getComponent().getClassName());

        // ids and pages are parallel arrays: each entry must start the page at the same index,
        // with WeChat and recommendation both going to WebActivity.
        int[] ids = {R.id.tv_credit_card, R.id.tv_my_deposition, R.id.tv_online_service, R.id.tv_we_chat,
                R.id.tv_recommendation, R.id.tv_user_center_more};
        Class<?>[] pages = {LoanWebActivity.class, PaymentRecordsActivity.class, FeedbackHelpActivity.class,
                WebActivity.class, WebActivity.class, UserMoreActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            assertEquals(pages[i].getName(), next(home).getComponent().getClassName());
        }

        click(tab, R.id.tv_share_app);
        // The share dialog's link option starts a share for a result. Returning RESULT_OK with no
        // data must still toast 分享成功.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_link).performClick();
        Intent share = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPasswordLogsOutAndWorksAtTheNextLogin() throws Exception {
        // The set-password page is reached through the head panel and UserInfoActivity, each
        // launched from the intent its parent recorded, and it shows the mobile stored by login.
        login("13800000002", "pass5678");
        FundHomeActivity home = launch(FundHomeActivity.class, null);
        mineTab(home).findViewById(R.id.panel_user_center_head).performClick();
        UserInfoActivity info = launch(UserInfoActivity.class, next(home));
        click(info, R.id.tv_set_pwd);
        SetPwdActivity setPwd = launch(SetPwdActivity.class, next(info));
        View root = setPwd.getWindow().getDecorView();
        assertEquals("13800000002", text(root, R.id.tv_phoneNumber));

        type(root, R.id.et_pwd, "newpass9");
        // The clear icon follows the field: visible once there is text, and gone again after it
        // empties the field.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_pwd_clear).getVisibility());
        click(root, R.id.iv_pwd_clear);
        assertEquals("", text(root, R.id.et_pwd));
        assertEquals(View.GONE, root.findViewById(R.id.iv_pwd_clear).getVisibility());

        // Both fields are checked before they are compared.
        String[][] cases = {{"abc", "abd", app.getString(R.string.pwdIncorrect)},
                {"abc123", "abc", app.getString(R.string.pwdIncorrect)},
                {"abc123", "ABC123", app.getString(R.string.diff_pwd)}};
        // abc is rejected whichever field holds it, while abc123 passes, so only the third case
        // reaches the comparison, which is case-sensitive. These three local refusals are the
        // first three toasts.
        for (String[] c : cases) {
            type(root, R.id.et_pwd, c[0]);
            type(root, R.id.et_rePwd, c[1]);
            click(root, R.id.tv_submit);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // A refusal other than code 500 (here: no login) shows the generic text.
        String token = PrefsUtils.getString("token");
        PrefsUtils.remove("token");
        type(root, R.id.et_pwd, "newpass9");
        type(root, R.id.et_rePwd, "newpass9");
        click(root, R.id.tv_submit);
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(app.getString(R.string.gjj_friendly_error_toast), ShadowToast.getTextOfLatestToast());

        PrefsUtils.putString("token", token);
        // The server's own refusal (code 500) shows its message.
        type(root, R.id.et_pwd, "pass5678");
        type(root, R.id.et_rePwd, "pass5678");
        click(root, R.id.tv_submit);
        // Reusing the current password is refused by the server as the fifth toast, with the
        // server's own text.
        waitFor(() -> ShadowToast.shownToastCount() == 5);
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        // A new, valid password finishes the page, posts LogoutEvent, clears the token, sends the
        // ACCOUT_EXIT broadcast and starts home again. Code 1 from logging in with it shows the
        // server took the change.
        type(root, R.id.et_pwd, "newpass9");
        type(root, R.id.et_rePwd, "newpass9");
        click(root, R.id.tv_submit);
        waitFor(setPwd::isFinishing);
        assertEquals(app.getString(R.string.gjj_pwd_success), ShadowToast.getTextOfLatestToast());
        assertTrue(events.get(0) instanceof LogoutEvent);
        assertEquals("", PrefsUtils.getString("token"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.lormevio.push.ACCOUT_EXIT".equals(i.getAction())));
        assertEquals(FundHomeActivity.class.getName(), next(setPwd).getComponent().getClassName());
        assertEquals(1, api().login("13800000002", "newpass9").blockingFirst().code);
    }

    @Test
    public void userInfoChangesAndLogOutReachTheTab() throws Exception {
        login("13800000001", "pass1234");
        FundHomeActivity home = launch(FundHomeActivity.class, null);
        View tab = mineTab(home);
        click(tab, R.id.panel_user_center_head);
        UserInfoActivity info = launch(UserInfoActivity.class, next(home));
        // The user info page shows the mobile stored by login.
        assertEquals("13800000001", text(info.getWindow().getDecorView(), R.id.tv_user_phone));

        // Saving the nickname updates the server record and, asynchronously, the mine tab's
        // nickname.
        type(info.getWindow().getDecorView(), R.id.et_nickname, "新昵称");
        click(info, R.id.tv_save_nickname);
        waitFor(() -> "新昵称".equals(text(tab, R.id.tv_user_nickname)));
        assertEquals("新昵称", api().getUserInfo("").blockingFirst().results.UGCCNICKID);

        // Picking the third avatar stores its name at once, but the tab redraws later, so its
        // center color is awaited.
        click(info, R.id.iv_avatar_3);
        assertEquals("gjj_avatar_3", PrefsUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"));
        waitFor(() -> 0xFF8E5CC8 == centerPixel(tab.findViewById(R.id.image_user_photo)));

        // Logging out finishes the page at once and posts LogoutEvent, and the tab already shows
        // the login hint when checked, without idling.
        click(info, R.id.tv_logout);
        assertTrue(info.isFinishing());
        assertTrue(events.get(0) instanceof LogoutEvent);
        assertEquals("", PrefsUtils.getString("token"));
        assertEquals(app.getString(R.string.login_hint), text(tab, R.id.tv_user_nickname));
    }

    @Test
    public void defaultUserTriesTheServerIconThenTheBundledPhotoThenKeepsThePhoto() {
        // Each LogoutEvent makes the tab rebuild the logged-out header from preferences, so the
        // test alternates between changing preferences and posting one.
        View tab = mineTab(launch(FundHomeActivity.class, null));
        SimpleDraweeView photo = tab.findViewById(R.id.image_user_photo);
        PrefsUtils.putString("LOCAL_USER_NICKNAME", "小王");
        PrefsUtils.putString("LOCAL_USER_INFO_PHOTO_KEY", "img/u1.png");
        PrefsUtils.putString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY", "gjj_avatar_1");
        EventBusHolder.getInstance().post(new LogoutEvent());
        assertEquals(app.getString(R.string.login_hint), text(tab, R.id.tv_user_nickname));
        // A relative server path is resolved against the server's base URL; the controller's
        // string form is searched for that URI.
        assertTrue(photo.getController().toString().contains(server.url() + "img/u1.png"));

        PrefsUtils.remove("LOCAL_USER_INFO_PHOTO_KEY");
        EventBusHolder.getInstance().post(new LogoutEvent());
        String bundled = photo.getController().toString();
        assertTrue(bundled, bundled.contains("res://com.lormevio.fundcd/" + R.drawable.gjj_avatar_1));

        PrefsUtils.remove("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
        EventBusHolder.getInstance().post(new LogoutEvent());
        // With neither key set, the controller is left as it was, still showing the bundled photo.
        assertEquals(bundled, photo.getController().toString());
    }
}
