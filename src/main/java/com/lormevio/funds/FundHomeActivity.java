/*
 * Hosts a four-tab home screen whose pages are fragments in the fragments list and whose tab bar
 * is repainted by updateTabs after every page selection. The loan tab's title and icons come from
 * stored preferences at start and later from HomeTabUpdateEvent messages, with Base64 icons
 * decoded into the per-tab drawable arrays. A new intent can store a newly chosen city and show a
 * refresh dialog that opens an account page, deferring that through pendingAccountAction and a
 * later NotificationEvent when the user must log in first. Key presses go to the current page's
 * fragment before the activity.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.listeners.LoginListener;
import com.lormevio.adapter.MainPagerAdapter;
import com.lormevio.utils.ViewUtils;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.MessageDeliverEvent;
import com.lormevio.busevents.NotificationEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.LoginChecker;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.ui.viewpager.NoScrollViewPager;
import com.squareup.otto.Subscribe;
import com.youyu.yysharelib.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class FundHomeActivity extends BaseActivity implements View.OnClickListener {
    private NoScrollViewPager viewPager;
    private View pagerTitles;
    private View messageDot;
    private FundMainFragment fundMainFragment;
    private LoanWebFragment loanWebFragment;
    private ServiceFragment serviceFragment;
    private UserCenterFragment userCenterFragment;
    /**
     * Position i is both pager page i and tab i, filled once in initPager; onPageSelected and
     * onKeyDown index it by the pager's current item.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Every icon array is indexed by tab position 0..3, in the same order as fragments and the
     * title and image arrays in updateTabs. The current tab falls back to selectedIconIds[i]
     * when selectedTabIcons[i] is null, and other tabs fall back to unselectedIconIds[i].
     */
    private int[] selectedIconIds = new int[]{R.drawable.gjj_tab_home_select, R.drawable.gjj_tab_loan_select, R.drawable.gjj_tab_service_select, R.drawable.gjj_tab_mine_select};
    private Drawable[] selectedTabIcons = new Drawable[4];
    private int[] unselectedIconIds = new int[]{R.drawable.gjj_tab_home_unselect, R.drawable.gjj_tab_loan_unselect, R.drawable.gjj_tab_service_unselect, R.drawable.gjj_tab_mine_unselect};
    private Drawable[] unselectedTabIcons = new Drawable[4];
    private NewMainFragment newMainFragment;
    /**
     * Zero by default; set to 1 when the refresh dialog's right button is tapped while logged out,
     * and consumed and reset by onNotificationEvent.
     */
    private int pendingAccountAction ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_fund_home);

        // Order matters: initPager adds the fragments created here, and initLoanTab and updateTabs
        // need pagerTitles and viewPager, which initPager finds.
        initFragments();
        initPager();
        initLoanTab();
        updateTabs();
    }

    @Override
    protected boolean isLoadingEnabled() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both city code and name must be non-empty before either preference is written and
        // CityChangeEvent posted; otherwise the stored city stays as it was.
        SupportCity.ListEntity data = (SupportCity.ListEntity) intent.getSerializableExtra("CITY_SELECT");
        if (data != null && !StringUtils.isEmpty(data.getCcitycode()) && !StringUtils.isEmpty(data.getCcityname())) {
            PrefsUtils.putString("PARAMS_USER_CITYCODE", data.getCcitycode());
            PrefsUtils.putString("PARAMS_USER_CITY", data.getCcityname());
            EventBusHolder.getInstance().post(new CityChangeEvent(data));
        }
        // setIntent makes getIntent return this new intent, so REFRESH is read from it; a missing
        // extra gives -1, and only 111 jumps to the first tab and shows the dialog.
        setIntent(intent);
        final int ACTION_REFRESH = getIntent().getIntExtra("REFRESH", -1);
        if (ACTION_REFRESH == 111) {
            viewPager.setCurrentItem(0);
            showRefreshDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it: the left one just dismisses,
     * the right one opens the account page when logged in, or shows the login box and sets
     * pendingAccountAction so onNotificationEvent can open the page later.
     */
    private void showRefreshDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_refresh, null);
        TextView tv_left = (TextView) layout.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) layout.findViewById(R.id.tv_right);
        builder.setView(layout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(LoginChecker.isLoggedIn())
               {
                   openAccountPage();
                   dialog.dismiss();
               }else{
                   LoginChecker.showLogin(getSupportFragmentManager(), LoginChecker.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                   pendingAccountAction =1;
                   dialog.dismiss();
               }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share states 0, 1 and 2 each show a toast; any other state shows nothing.
        ShareHelper.handleResult(requestCode, resultCode, data, new ShareHelper.ShareCallback() {
            @Override
            public void onShareResult(int requestCode, int state) {
                switch (state) {
                    case 0:
                        showToast("分享成功");
                        break;
                    case 1:
                        showToast("分享取消");
                        break;
                    case 2:
                        showToast("分享失敗");
                        break;
                }
            }
        });
    }

    /**
     * Only one of newMainFragment and fundMainFragment is created; initPager checks the same flag,
     * so the list gets the one that is not null as long as the flag gives the same answer both
     * times.
     */
    private void initFragments() {
        if(LormevioFund.isNewHomeEnabled())
        {
            newMainFragment = new NewMainFragment();
        }else{
            fundMainFragment = new FundMainFragment();
        }
        loanWebFragment = new LoanWebFragment();
        serviceFragment = new ServiceFragment();
        userCenterFragment = new UserCenterFragment();
    }

    /**
     * Missing preferences give the title "贷款" and empty icon strings, which decodeBase64Drawable
     * turns into null, so updateTabs falls back to the resource icons for tab 1.
     */
    private void initLoanTab() {
        String defaultTitle = "贷款";
        String title = PrefsUtils.getString("LOAN_PAGE_INFO_TITLE", defaultTitle);
        String iconSel = PrefsUtils.getString("LOAN_PAGE_INFO_ICON_SEL", "");
        String iconUnsel = PrefsUtils.getString("LOAN_PAGE_INFO_ICON_UNSEL", "");
        HomeTabUpdateEvent event = new HomeTabUpdateEvent();
        event.setIndex(1);
        event.setTitle(title);
        event.setSelectedIcon(iconSel);
        event.setUnselectedIcon(iconUnsel);
        applyTabInfo(event);
    }

    /**
     * The title always goes to the loan tab's text view whatever the index, while the two icons go
     * into slot event.getIndex(); an index outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private void applyTabInfo(HomeTabUpdateEvent event) {
        ((TextView) ViewUtils.findView(pagerTitles, R.id.gjj_loan_text)).setText(event.getTitle());
        selectedTabIcons[event.getIndex()] = decodeBase64Drawable(event.getSelectedIcon());
        unselectedTabIcons[event.getIndex()] = decodeBase64Drawable(event.getUnselectedIcon());
    }

    private void initPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.gjj_pager);
        viewPager.setNoScroll(false);
        pagerTitles = findViewById(R.id.gjj_pager_titles);
        messageDot = findViewById(R.id.gjj_message_dot);

        // Same check as initFragments, so page 0 is whichever main fragment was created.
        if(LormevioFund.isNewHomeEnabled())
        {
            fragments.add(newMainFragment);
        }else{
            fragments.add(fundMainFragment);
        }
        fragments.add(loanWebFragment);
        fragments.add(serviceFragment);
        fragments.add(userCenterFragment);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = fragments.get(position);
                // Only fragments that implement LoginListener are told which position was
                // selected.
                if (fragment instanceof LoginListener && fragment != null) {
                    ((LoginListener) fragment).onTabSelected(position);
                }
                // Runs for swipes and for tab taps, since onClick only changes the current item
                // and this listener follows.
                updateTabs();
            }
        });
        // The ids are in page order 0..3, matching the cases in onClick.
        setTabClickListeners(new int[]{R.id.gjj_home_layout, R.id.gjj_loan_layout, R.id.gjj_payment_layout, R.id.gjj_mine_layout});
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps all three pages other than the current one alive, so
        // no fragment is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(4);
    }

    private void updateTabs() {
        // The current tab gets the blue text color and its selected icon, every other tab the
        // primary color and its unselected icon; for example, with current item 1 and a decoded
        // selected icon in slot 1, tab 1 shows that drawable and tabs 0, 2 and 3 show their
        // unselect resources.
        int currentItem = viewPager.getCurrentItem();
        TextView[] titles = new TextView[]{(TextView) ViewUtils.findView(pagerTitles, R.id.gjj_home_text), (TextView) ViewUtils.findView(pagerTitles, R.id.gjj_loan_text), (TextView) ViewUtils.findView(pagerTitles, R.id.gjj_payment_text), (TextView) ViewUtils.findView(pagerTitles, R.id.gjj_mine_text)};
        ImageView[] imageViews = new ImageView[]{(ImageView) ViewUtils.findView(pagerTitles, R.id.gjj_home_img), (ImageView) ViewUtils.findView(pagerTitles, R.id.gjj_loan_img), (ImageView) ViewUtils.findView(pagerTitles, R.id.gjj_payment_img), (ImageView) ViewUtils.findView(pagerTitles, R.id.gjj_mine_img)};
        int white = ContextCompat.getColor(this, R.color.gjj_text_primary);
        int blue = ContextCompat.getColor(this, R.color.gjj_text_blue_3);
        for (int i = 0; i < titles.length; i++) {
            if (i == currentItem) {
                titles[i].setTextColor(blue);
                if (selectedTabIcons[i] == null) {
                    imageViews[i].setImageDrawable(ContextCompat.getDrawable(this, selectedIconIds[i]));
                } else {
                    imageViews[i].setImageDrawable(selectedTabIcons[i]);
                    // Decoded icons are fitted inside the view; these settings are not reset if
                    // the tab later falls back to a resource icon.
                    imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageViews[i].setAdjustViewBounds(true);
                }

            } else {
                titles[i].setTextColor(white);
                if (unselectedTabIcons[i] == null) {
                    imageViews[i].setImageDrawable(ContextCompat.getDrawable(this, unselectedIconIds[i]));
                } else {
                    imageViews[i].setImageDrawable(unselectedTabIcons[i]);
                    imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageViews[i].setAdjustViewBounds(true);
                }
            }
        }
    }

    /**
     * Null or empty input gives null, which makes updateTabs use the resource icon; malformed
     * Base64 makes Base64.decode throw IllegalArgumentException.
     */
    private Drawable decodeBase64Drawable(String encodeString) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(encodeString)) {
            byte[] decodedString = Base64.decode(encodeString.getBytes(), Base64.DEFAULT);
            if (decodedString != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

    @Override
    public void onClick(View v) {
        // Tab taps switch pages without the smooth-scroll animation; views with other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.gjj_home_layout:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.gjj_loan_layout:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.gjj_payment_layout:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.gjj_mine_layout:
                viewPager.setCurrentItem(3, false);
                break;
        }
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Truncates toward zero, for example a 1080-pixel-wide display gives (int)(583.2) = 583.
     */
    public static  int getWidth54Percent(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return  (int)(outMetrics.widthPixels  * 0.54);
    }
    /**
     * Same as above with 0.453, so 1080 pixels gives (int)(489.24) = 489.
     */
    public static  int getWidth453Percent(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return  (int)(outMetrics.widthPixels  * 0.453);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The size check keeps fragments.get in range; a fragment that implements KeyEventHandler
        // gets the key first, and the activity's own handling runs only if it did not consume it.
        boolean consumed = false;
        if (viewPager != null && fragments != null && fragments.size() > viewPager.getCurrentItem()) {
            Fragment fragment = fragments.get(viewPager.getCurrentItem());
            if (fragment instanceof KeyEventHandler) {
                consumed = ((KeyEventHandler) fragment).handleKeyDown(keyCode, event);
            }
            if (!consumed) {
                consumed = super.onKeyDown(keyCode, event);
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }


    private void openAccountPage() {
        // ACCOUNT_INFO is read twice, once as an object to test for emptiness and once parsed as a
        // list, and only the first entry's account, address code and business type are passed on;
        // with no stored accounts the add-account screen opens instead.
        if (!CollectionUtils.isEmpty(PrefsUtils.getObject("ACCOUNT_INFO", GjjDefaultUserData.AccountInfoEntity.class))) {
            List<GjjDefaultUserData.AccountInfoEntity> accountInfoEntityList = JsonUtils.parseList(PrefsUtils.getString("ACCOUNT_INFO"), GjjDefaultUserData.AccountInfoEntity.class);
            String account = accountInfoEntityList.get(0).caccount;
            String caddressCode = accountInfoEntityList.get(0).caddressCode;
            int businessType=accountInfoEntityList.get(0).businessType;
            //有查询的账号就直接打开查询界面
            Intent queryIntent = GjjQueryActivity.newIntent(getApplicationContext(), true, false, account, caddressCode,businessType);
            startActivity(queryIntent);
        } else {

            openActivity(AddAccountActivity.class);
        }
    }

    @Subscribe
    public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
        // Before initPager has run, pagerTitles is null and the event is dropped rather than
        // stored for later.
        if (pagerTitles != null) {
            applyTabInfo(event);
            updateTabs();
        }
    }

    @Subscribe
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        // The login, logout and account-change handlers all clear FundMainFragment.needsReload and
        // EntryNavigator.cachedInstance in the same way.
        FundMainFragment.needsReload = false;
        EntryNavigator.cachedInstance=null;
    }

    @Subscribe
    public void onLogOutEvent(LogoutEvent event) {
        FundMainFragment.needsReload = false;
        EntryNavigator.cachedInstance=null;

    }

    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        FundMainFragment.needsReload = false;
        EntryNavigator.cachedInstance=null;
    }
    @Subscribe
    public void onNotificationEvent(final NotificationEvent event) {
        // Any NotificationEvent completes a deferred account opening; resetting first means it
        // opens only once per tap of the refresh dialog.
        if(pendingAccountAction ==1)
        {
            pendingAccountAction = 0;
            openAccountPage();
        }

    }
    /**
     * Any type other than 1 hides the dot, even when the current page is not tab 3.
     */
    @Subscribe
    public void onMessageDeliver(MessageDeliverEvent event){
        // the dot is shown only while the user center tab is not the current page
        if(event.getType()==1 && viewPager.getCurrentItem()!=3){
            messageDot.setVisibility(View.VISIBLE);
        }else{
            messageDot.setVisibility(View.GONE);
        }
    }
}
