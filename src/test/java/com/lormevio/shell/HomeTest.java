package com.lormevio.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.NotificationEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.funds.AddAccountActivity;
import com.lormevio.funds.FundHomeActivity;
import com.lormevio.funds.GjjQueryActivity;
import com.lormevio.funds.SplashActivity;
import com.lormevio.utils.PrefsUtils;
import com.youyu.yysharelib.ShareHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ShellTestBase {

    @Test
    public void tabTapsSwitchPagesAndRecolourTitlesAndIcons() {
        FundHomeActivity home = startHome();
        home.findViewById(R.id.gjj_mine_layout).performClick();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.gjj_pager)).getCurrentItem());
        int blue = ContextCompat.getColor(home, R.color.gjj_text_blue_3);
        assertEquals(blue, ((TextView) home.findViewById(R.id.gjj_mine_text)).getCurrentTextColor());
        assertTrue(blue != ((TextView) home.findViewById(R.id.gjj_home_text)).getCurrentTextColor());
        assertEquals(R.drawable.gjj_tab_mine_select, iconRes(home, R.id.gjj_mine_img));
        assertEquals(R.drawable.gjj_tab_home_unselect, iconRes(home, R.id.gjj_home_img));
    }

    /** A stored selected icon shows on the current loan tab; the missing unselected one falls back. */
    @Test
    public void loanTabSettingsAndIconFallbacks() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        PrefsUtils.putString("LOAN_PAGE_INFO_TITLE", "借钱");
        PrefsUtils.putString("LOAN_PAGE_INFO_ICON_SEL", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        FundHomeActivity home = startHome();
        assertEquals("借钱", ((TextView) home.findViewById(R.id.gjj_loan_text)).getText().toString());
        assertEquals(R.drawable.gjj_tab_loan_unselect, iconRes(home, R.id.gjj_loan_img));
        home.findViewById(R.id.gjj_loan_layout).performClick();
        ImageView loanIcon = (ImageView) home.findViewById(R.id.gjj_loan_img);
        assertTrue(loanIcon.getDrawable() instanceof BitmapDrawable);
        assertEquals(ImageView.ScaleType.FIT_CENTER, loanIcon.getScaleType());

        // A config that arrives while home is up renames the tab and loads its page.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !PrefsUtils.getString("LOAN_PAGE_INFO_URL").isEmpty());
        assertEquals(PrefsUtils.getString("LOAN_PAGE_INFO_TITLE"), ((TextView) home.findViewById(R.id.gjj_loan_text)).getText().toString());
        WebView web = (WebView) home.findViewById(R.id.loan_web_view);
        assertEquals(PrefsUtils.getString("LOAN_PAGE_INFO_URL"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void citySelectionIsStoredOnlyWithCodeAndName() {
        final List<CityChangeEvent> events = new ArrayList<>();
        Object listener = new Object() {
            @com.squareup.otto.Subscribe
            public void on(CityChangeEvent event) {
                events.add(event);
            }
        };
        EventBusHolder.getInstance().register(listener);
        ActivityController<FundHomeActivity> controller = Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup();
        controller.newIntent(new Intent().putExtra("CITY_SELECT", new SupportCity.ListEntity("", "成都", 1)));
        controller.newIntent(new Intent().putExtra("CITY_SELECT", new SupportCity.ListEntity("510100", "", 1)));
        assertTrue(events.isEmpty());
        assertEquals("", PrefsUtils.getString("PARAMS_USER_CITYCODE"));
        controller.newIntent(new Intent().putExtra("CITY_SELECT", new SupportCity.ListEntity("510100", "成都", 1)));
        assertEquals(1, events.size());
        assertEquals("510100", PrefsUtils.getString("PARAMS_USER_CITYCODE"));
        assertEquals("成都", PrefsUtils.getString("PARAMS_USER_CITY"));
        EventBusHolder.getInstance().unregister(listener);
    }

    /** Logged out: log in, then the add-account page, once. A second refresh, logged in: the first account. */
    @Test
    public void refreshDialogLogsInThenOpensTheAccountPage() throws Exception {
        ActivityController<FundHomeActivity> controller = Robolectric.buildActivity(FundHomeActivity.class, new Intent()).setup();
        final FundHomeActivity home = controller.get();
        home.findViewById(R.id.gjj_mine_layout).performClick();
        controller.newIntent(new Intent().putExtra("REFRESH", 111));
        assertEquals(0, ((ViewPager) home.findViewById(R.id.gjj_pager)).getCurrentItem());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("pass1234");
        login.findViewById(R.id.tv_login).performClick();
        waitFor(() -> nextStarted(home, AddAccountActivity.class));
        EventBusHolder.getInstance().post(new NotificationEvent());
        assertNull(shadowOf(home).getNextStartedActivity());

        Dialog first = ShadowDialog.getLatestDialog();
        controller.newIntent(new Intent());
        assertSame(first, ShadowDialog.getLatestDialog());
        PrefsUtils.putString("ACCOUNT_INFO", "[{\"caccount\":\"A1\",\"caddressCode\":\"510100\",\"businessType\":0}]");
        controller.newIntent(new Intent().putExtra("REFRESH", 111));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        Intent query = shadowOf(home).getNextStartedActivity();
        assertEquals(GjjQueryActivity.class.getName(), query.getComponent().getClassName());
        assertEquals("A1", query.getStringExtra("PARAM_ACCOUNT"));
    }

    @Test
    public void shareResultsShowTheirToast() {
        FundHomeActivity home = startHome();
        ShareHelper.share(home, "公积金", "http://share");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** Back goes back in the loan page's history first, then leaves home. */
    @Test
    public void backGoesFirstToTheLoanPage() {
        FundHomeActivity home = startHome();
        home.findViewById(R.id.gjj_loan_layout).performClick();
        WebView web = (WebView) home.findViewById(R.id.loan_web_view);
        shadowOf(web).pushEntryToHistory(server.url() + "h5/loan?page=2");
        pressBack(home);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!home.isFinishing());
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static boolean nextStarted(Activity activity, Class<?> cls) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(cls.getName());
    }

    private static int iconRes(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
