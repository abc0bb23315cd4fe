/*
 * Builds the home screen: a city label, a message icon with a badge, rotating notice titles, a
 * grid of entry shortcuts, an image banner, either a balance pager or a query button, and lists of
 * recommended loans and credit cards. onCreateView binds the views, setupViews wires listeners and
 * the balance adapter, and initData restores cached accounts, starts location and calls
 * refreshHomeData, which pull-to-refresh also calls. The entry, banner, loan/card, notice and city
 * loaders each read a JSON entry from CacheManager first, request the server only when that entry
 * yields nothing, and write the answer back to the cache. Login, logout, account, city and message
 * events arrive through Otto @Subscribe methods and update the panels. The location result is
 * matched against the supported city list to offer a city switch.
 */
package com.lormevio.funds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.location.BDLocation;
import com.lormevio.adapter.BalanceAdapter;
import com.lormevio.adapter.CreditCardAdapter;
import com.lormevio.adapter.HomeEntryAdapter;
import com.lormevio.adapter.RecommendLoanAdapter;
import com.lormevio.apiservice.ApiService;
import com.lormevio.apiservice.HomeApiService;
import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.AccountChangedEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.busevents.NotificationEvent;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventBusHolder;
import com.lormevio.common.EventTracker;
import com.lormevio.common.UpdateManager;
import com.lormevio.data.CityListModel;
import com.lormevio.data.CreditCardModel;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.HomeBannerModel;
import com.lormevio.data.HomeEntryModel;
import com.lormevio.data.HotNewsModel;
import com.lormevio.data.LoanAndCreditCardModel;
import com.lormevio.data.LoanModel;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.SupportCity;
import com.lormevio.data.UpdateModel;
import com.lormevio.fundcd.R;
import com.lormevio.nets.LocationManager;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.ui.banner.BannerViewBinder;
import com.lormevio.ui.banner.OnBannerClickListener;
import com.lormevio.ui.banner.SimpleBanner;
import com.lormevio.ui.customview.BadgeTextView;
import com.lormevio.ui.customview.NoticeView;
import com.lormevio.ui.recycler.BaseRecyclerAdapter;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.ConvertUtils;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.LoginChecker;
import com.lormevio.utils.PermissionUtils;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.squareup.otto.Subscribe;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PermissionUtils.PermissionCallbacks so the outcome of the location permission request
 * comes back to onPermissionsGranted or onPermissionsDenied.
 */
public class NewMainFragment extends BaseFragment implements PermissionUtils.PermissionCallbacks {

    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it, which clears
     * the bound view fields.
     */
    private Unbinder unbinder;

    @BindView(R.id.tv_home_city)
    TextView mHomeCityTv;
    @BindView(R.id.iv_home_message)
    ImageView mHomeMessageIv;
    @BindView(R.id.notice_view)
    NoticeView mNoticeView;
    @BindView(R.id.refresh_home_layout)
    RefreshLayout mRefreshHomeLayout;
    @BindView(R.id.rv_chanel)
    RecyclerView mEntryViewRv;
    @BindView(R.id.simple_banner)
    SimpleBanner mSimpleBanner;
    @BindView(R.id.tv_query_found)
    TextView mQueryFoundTv;
    /**
     * The balance panel and the query button are shown alternately by showBalancePanel and
     * showQueryPanel.
     */
    @BindView(R.id.include_balance_panel)
    View mBalancePanel;
    @BindView(R.id.pager_balance)
    ViewPager mBalancePager;
    @BindView(R.id.tv_recommend_loan_title)
    TextView mRecommendLoanTv;
    @BindView(R.id.rv_recommend_loan)
    RecyclerView mRecommendLoanRv;
    @BindView(R.id.tv_loan_more)
    View mRecommendLoanMore;
    @BindView(R.id.tv_credit_card_title)
    TextView mCreditCardTv;
    @BindView(R.id.rv_credit_card)
    RecyclerView mCreditCardRv;
    @BindView(R.id.tv_credit_card_more)
    View mCreditCardMore;
    /**
     * Receives the dots built by updateIndicators, one per balance page; the banner draws its own
     * indicator separately.
     */
    @BindView(R.id.indicator_panel)
    LinearLayout mIndicatorPanel;

    /**
     * Update info restored from prefs in initData and passed to UpdateManager there and on every
     * onResume; onCreateView runs before onResume, so it is already set then.
     */
    private UpdateModel appUpdateInfo;
    private BalanceAdapter balanceAdapter;
    private HomeEntryAdapter homeEntryAdapter;
    private RecommendLoanAdapter recommendLoanAdapter;
    private CreditCardAdapter creditCardAdapter;
    /**
     * Banner items currently shown, taken from the cache or from the last banner response; the
     * banner click listener indexes into it by position.
     */
    private List<GjjHomeEntryItemData> bannerItems;
    /**
     * Notices behind mNoticeView's titles; onClick reads the entry at the view's current index.
     */
    private List<PolicyNewsData> noticeList;
    private LocationManager locationManager;
    /**
     * City name from the last successful location result; loadCityList and its network callback
     * read it when matching against the supported cities.
     */
    private String currentCity;
    /**
     * Built on first use by showCityChangeDialog and reused afterwards.
     */
    private AlertDialog cityDialog;
    /** The city that the city dialog's current message names; confirming switches to it. */
    private SupportCity.ListEntity promptedCity;
    /**
     * Read once in onCreateView. It selects the 1 or 0 argument of the entry, banner and loan/card
     * requests, and whether the two More links are visible.
     */
    private boolean creditCardMode;
    /**
     * Created lazily by the first MessageEvent and null until then, which hideMessageBadge allows
     * for.
     */
    private BadgeTextView messageBadge;
    /**
     * Dot views for the balance pager, one per page when there are at least two pages; rebuilt by
     * updateIndicators and attached by refreshIndicatorPanel.
     */
    private final List<View> indicatorDots = new ArrayList<>();
    /**
     * Shared oval drawables created in setupViews; selectIndicator gives the active one to the
     * selected dot and the inactive one to all others.
     */
    private ShapeDrawable activeIndicator;
    private ShapeDrawable inactiveIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_main_new, container, false);
        // Order matters here. Views are bound before setupViews touches them, and creditCardMode
        // is read before setupViews uses it for visibility. initData runs last because it uses
        // balanceAdapter and the indicator drawables that setupViews creates.
        unbinder = ButterKnife.bind(this, contentView);
        creditCardMode = NetworkUtils.isCreditCardMode();
        setupViews(contentView);
        initData();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not only the first, with the update info loaded in initData.
        UpdateManager.onResume(context, appUpdateInfo);
    }

    @SuppressWarnings("unchecked")
    private void setupViews(View contentView) {
        // The label starts with the stored city name; checkCityChange later compares the located
        // city against this text.
        mHomeCityTv.setText(ConvertUtils.getCityName());
        mCreditCardMore.setVisibility(creditCardMode ? View.VISIBLE : View.GONE);
        mRecommendLoanMore.setVisibility(creditCardMode ? View.VISIBLE : View.GONE);
        // Login state at creation decides which of the two panels shows; login and logout events
        // switch it later.
        if (LoginChecker.isLoggedIn())
            showBalancePanel();
        else
            showQueryPanel();
        mRefreshHomeLayout.setup();
        // A pull refresh reruns every section load; loadUserAccount is the step that ends the
        // spinner.
        mRefreshHomeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHomeData();
            }
        });
        // Keeps the balance dots in step with the page the user swipes to.
        mBalancePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectIndicator(position);
            }
        });
        balanceAdapter = new BalanceAdapter(context, R.layout.layout_pager_balance_item);
        mBalancePager.setAdapter(balanceAdapter);
        // 初始化指示圆点
        activeIndicator = createDotDrawable(ContextCompat.getColor(context, R.color.blue_333841));
        inactiveIndicator = createDotDrawable(ContextCompat.getColor(context, R.color.white_a3a6a8));
        //指示器
        mSimpleBanner.setViewBinder(new BannerImageLoader()).setIndicatorSelectedColor(ContextCompat.getColor(context, R.color.blue_333841))
                .setIndicatorNormalColor(ContextCompat.getColor(context, R.color.white_a3a6a8)).setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                // The position indexes bannerItems, so a click is ignored while no items are
                // loaded; the event name is formatted with the item's uniqueId.
                if (!CollectionUtils.isEmpty(bannerItems)) {
                    GjjHomeEntryItemData itemData = bannerItems.get(position);
                    EntryNavigator.navigate(context, getFragmentManager(), itemData);
                    EventTracker.onEvent(context, getString(R.string.event_home_banner, itemData.uniqueId));
                }
            }
        });
        // The six ids listed here are the ones that onClick's switch handles.
        setOnClickListeners(contentView, new int[]{
                R.id.tv_home_city, R.id.iv_home_message, R.id.tv_query_found, R.id.notice_view, R.id.tv_loan_more, R.id.tv_credit_card_more
        });
    }

    private void initData() {
        // Update info is read from prefs and handed to UpdateManager before the location request
        // starts.
        appUpdateInfo = PrefsUtils.getObject("APP_UPDATE_INFO", UpdateModel.class);
        UpdateManager.init(context, appUpdateInfo);
        locationManager = LocationManager.getInstance();
        // The callback is set before requestLocation so that the first result reaches it. Only a
        // successful fix with a non-empty city goes on to the city check.
        locationManager.setLocationCallback(new LocationManager.LocationCallback() {
            @Override
            public void onLocationResult(BDLocation location, boolean success) {
                if (success && StringUtils.isNotEmpty(location.getCity())) {
                    currentCity = location.getCity();
                    loadCityList();
                }
            }
        });
        // Also rerun from onActivityResult after the settings screen returns; actual locating
        // starts in onPermissionsGranted.
        locationManager.requestLocation(this);
        // Accounts cached by an earlier loadUserAccount are shown at once, so the pager has
        // content while the request runs.
        String accountInfo = CacheManager.getInstance().get("ACCOUNT_INFO");
        List<GjjDefaultUserData.AccountInfoEntity> entityList = JsonUtils.parseList(accountInfo, GjjDefaultUserData.AccountInfoEntity.class);
        if (CollectionUtils.isNotEmpty(entityList))
            showAccountBalances(entityList);
        // Entries are laid out five per row. The adapter starts with defaultEntryItems, and
        // loadHomeEntries replaces them.
        GridLayoutManager entryLayoutManager = new GridLayoutManager(context, 5);
        mEntryViewRv.setLayoutManager(entryLayoutManager);
        homeEntryAdapter = new HomeEntryAdapter(R.layout.layout_home_entry_item, defaultEntryItems());
        homeEntryAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<GjjHomeEntryItemData>() {
            @Override
            public void onItemClick(GjjHomeEntryItemData entryItemData) {
                // A tap navigates by the item's data and records an event named with its uniqueId.
                EntryNavigator.navigate(context, getFragmentManager(), entryItemData);
                EventTracker.onEvent(context, getString(R.string.event_home_entry, entryItemData.uniqueId));
            }
        });
        mEntryViewRv.setAdapter(homeEntryAdapter);
        mEntryViewRv.setNestedScrollingEnabled(false);
        // Loans show in two columns, while credit cards below use a single vertical list.
        GridLayoutManager loanLayoutManager = new GridLayoutManager(context, 2);
        mRecommendLoanRv.setLayoutManager(loanLayoutManager);
        recommendLoanAdapter = new RecommendLoanAdapter(context, R.layout.layout_recommend_loan_item);
        recommendLoanAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<LoanModel>() {
            @Override
            public void onItemClick(LoanModel loanModel) {
                // The loan page title is the supplier name and its address is the item's h5Url.
                LoanWebActivity.start(context, loanModel.supplierName, loanModel.h5Url);
                EventTracker.onEvent(context, StringUtils.getString(R.string.event_home_loan, loanModel.uniqueId));
            }
        });
        mRecommendLoanRv.setAdapter(recommendLoanAdapter);
        mRecommendLoanRv.setNestedScrollingEnabled(false);
        LinearLayoutManager cardLayoutManager = new LinearLayoutManager(context);
        mCreditCardRv.setLayoutManager(cardLayoutManager);
        creditCardAdapter = new CreditCardAdapter(R.layout.layout_credit_card_item);
        creditCardAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<CreditCardModel>() {
            @Override
            public void onItemClick(CreditCardModel creditCardModel) {
                EventTracker.onEvent(context, StringUtils.getString(R.string.event_home_creditCard, creditCardModel.uniqueId));
                // Cards flagged with logincheck 1 open only once checkLogin passes; any other
                // value opens at once. The click is tracked in both cases, before the check.
                if (creditCardModel.logincheck == 1) {
                    if (LoginChecker.checkLogin(getFragmentManager()))
                        LoanWebActivity.start(context, creditCardModel.cardName, creditCardModel.h5Url);
                } else
                    LoanWebActivity.start(context, creditCardModel.cardName, creditCardModel.h5Url);
            }
        });
        mCreditCardRv.setAdapter(creditCardAdapter);
        mCreditCardRv.setNestedScrollingEnabled(false);
        // First load, run after all adapters exist because the loaders write into them.
        refreshHomeData();
    }

    /**
     * Runs the five section loads. The first four are served from cache whenever it holds data, so
     * a pull refresh reaches the server only for sections whose cache entry is empty.
     */
    private void refreshHomeData() {
        loadHomeEntries();
        loadBanners();
        loadLoanCreditCards();
        loadNotices();
        // Called last; its branches are where the refresh indicator is finished.
        loadUserAccount();
    }

    @SuppressWarnings("unchecked")
    private void loadUserAccount() {
        // Because && binds tighter than ||, the request runs when the user is logged in and the
        // page is visible, or when no pull refresh is running. In the remaining case, a refresh
        // running while logged out or hidden, the spinner is just stopped.
        if (LoginChecker.isLoggedIn() && isVisibleToUser() || !mRefreshHomeLayout.isRefreshing()) {
            RetrofitManager.getInstance().createService(UserApiService.class)
                    .getUserAccountInfo("").compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultObserver<GjjDefaultUserData>() {
                        @Override
                        public void onSuccess(GjjDefaultUserData defaultUserData, String message) {
                            if (getView() == null) return; // home was left before the answer came
                            // Every answer that arrives while the view exists ends the refresh
                            // first, whatever the data holds.
                            mRefreshHomeLayout.finishRefresh(null);
                            // A non-empty account list is shown and saved as JSON to both prefs
                            // and CacheManager, so that initData can restore it next time, and
                            // then AccountChangedEvent is posted.
                            if (CollectionUtils.isNotEmpty(defaultUserData.accountList)) {
                                showBalancePanel();
                                showAccountBalances(defaultUserData.accountList);
                                String accountsJson = JsonUtils.toJson(defaultUserData.accountList);
                                PrefsUtils.putString("ACCOUNT_INFO", accountsJson);
                                CacheManager.getInstance().put("ACCOUNT_INFO", accountsJson);
                                EventBusHolder.getInstance().post(new AccountChangedEvent());
                            } else {
                                // No accounts: the balance pages are cleared, the query button
                                // comes back, and the stored account JSON is removed from prefs
                                // and the memory cache before the same event is posted.
                                clearAccountBalances();
                                showQueryPanel();
                                PrefsUtils.remove("ACCOUNT_INFO");
                                CacheManager.getInstance().remove("ACCOUNT_INFO");
                                EventBusHolder.getInstance().post(new AccountChangedEvent());
                            }
                            // Posted after either branch.
                            EventBusHolder.getInstance().post(new NotificationEvent());
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // A failure leaves the panels and the cached accounts as they were and
                            // only stops the refresh.
                            if (getView() == null) return;
                            mRefreshHomeLayout.finishRefresh(null);
                        }
                    });
        } else
            mRefreshHomeLayout.finishRefresh(null);
    }

    /**
     * 展示账户余额
     *
     * @param accountList 账户数据
     */
    private void showAccountBalances(List<GjjDefaultUserData.AccountInfoEntity> accountList) {
        // Flattens the accounts into one page per balance. For example, two accounts holding 2 and
        // 1 balances give 3 pages, an offscreen limit of 3 that keeps every page alive, and 3 dots
        // with dot 0 active.
        List<GjjDefaultUserData.UserBalanceEntity> balanceData = buildBalanceList(accountList);
        balanceAdapter.setData(balanceData);
        // The pager is reset to page 0 without animation so that selectIndicator(0) below matches
        // the page shown.
        mBalancePager.setCurrentItem(0, false);
        mBalancePager.setOffscreenPageLimit(balanceAdapter.getCount());
        // The dot list must be rebuilt before the panel is refilled from it and before a dot is
        // marked.
        updateIndicators(balanceAdapter.getCount());
        refreshIndicatorPanel();
        selectIndicator(0);
    }

    private void clearAccountBalances() {
        // Empties the pager and the dot list; with no dots, selectIndicator has nothing to mark.
        balanceAdapter.clear();
        updateIndicators(0);
    }

    /**
     * 封装账户余额
     *
     * @param accountList 原始数据
     * @return 余额对象集合
     */
    private List<GjjDefaultUserData.UserBalanceEntity> buildBalanceList(List<GjjDefaultUserData.AccountInfoEntity> accountList) {
        // Returns null, not an empty list, for a null or empty account list.
        List<GjjDefaultUserData.UserBalanceEntity> balanceData = null;
        if (CollectionUtils.isEmpty(accountList))
            return balanceData;
        balanceData = new ArrayList<>();
        for (GjjDefaultUserData.AccountInfoEntity accountInfoEntity : accountList) {
            // Accounts with no balances add no page.
            if (CollectionUtils.isEmpty(accountInfoEntity.balList))
                continue;
            for (GjjDefaultUserData.UserBalanceEntity balanceEntity : accountInfoEntity.balList) {
                // Each balance becomes its own entry carrying the parent's updateddays, caccount,
                // businessType and caddressCode, so one account with two balance types gives two
                // pages.
                balanceData.add(new GjjDefaultUserData.UserBalanceEntity(balanceEntity.cbalance,
                        balanceEntity.type, accountInfoEntity.updateddays, accountInfoEntity.caccount,
                        accountInfoEntity.businessType, accountInfoEntity.caddressCode));
            }
        }
        return balanceData;
    }

    @SuppressWarnings("unchecked")
    private void loadHomeEntries() {
        // Cached entry JSON is used first; the network is asked only when it is missing or parses
        // to an empty list.
        String entryItemsJson = CacheManager.getInstance().get("HOME_ENTRY");
        List<GjjHomeEntryItemData> cachedEntries = JsonUtils.parseList(entryItemsJson, GjjHomeEntryItemData.class);
        if (CollectionUtils.isNotEmpty(cachedEntries)) {
            homeEntryAdapter.setData(cachedEntries);
        } else {
            RetrofitManager.getInstance().createService(HomeApiService.class)
                    .getHomeEntryData(creditCardMode ? 1 : 0).compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultObserver<HomeEntryModel>() {
                        @Override
                        public void onSuccess(HomeEntryModel homeEntryModel, String message) {
                            // A response without config leaves the current entries in place and
                            // writes no cache.
                            if (homeEntryModel.config != null) {
                                homeEntryAdapter.setData(homeEntryModel.config.indexbanner);
                                // Saved with 30 as the third argument of put; the other sections
                                // pass 40, 50, 60 * 3 and 60 * 60 * 24.
                                CacheManager.getInstance().put("HOME_ENTRY", JsonUtils.toJson(homeEntryModel.config.indexbanner), 30);
                            }
                        }
                    });
        }
    }

    /**
     * Five fixed entries shown before any entry data arrives; they fill one row of the five-column
     * grid.
     */
    private List<GjjHomeEntryItemData> defaultEntryItems() {
        List<GjjHomeEntryItemData> defaultEntries = new ArrayList<GjjHomeEntryItemData>(5);
        defaultEntries.add(new GjjHomeEntryItemData(1, 1, "查社保"));
        defaultEntries.add(new GjjHomeEntryItemData(0, 0, "代缴"));
        defaultEntries.add(new GjjHomeEntryItemData(0, 0, "信用卡"));
        defaultEntries.add(new GjjHomeEntryItemData(1, 0, "金融工具"));
        defaultEntries.add(new GjjHomeEntryItemData(1, 0, "全部服务"));
        return defaultEntries;
    }

    @SuppressWarnings("unchecked")
    private void loadBanners() {
        String bannerJson = CacheManager.getInstance().get("HOME_BANNER");
        // bannerItems is replaced even when the cache yields nothing, so banner clicks are ignored
        // until the network answer fills it.
        bannerItems = JsonUtils.parseList(bannerJson, GjjHomeEntryItemData.class);
        if (CollectionUtils.isNotEmpty(bannerItems)) {
            mSimpleBanner.setData(bannerItems);
        } else {
            RetrofitManager.getInstance().createService(HomeApiService.class)
                    .getBannerData(creditCardMode ? 1 : 0).compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultObserver<HomeBannerModel>() {
                        @Override
                        public void onSuccess(HomeBannerModel homeBannerModel, String message) {
                            if (getView() == null) return;
                            if (homeBannerModel.config != null) {
                                // bannerItems and the banner are set from the same list so that a
                                // click position maps to the image shown.
                                bannerItems = homeBannerModel.config.advertiseindex;
                                mSimpleBanner.setData(bannerItems);
                                CacheManager.getInstance().put("HOME_BANNER", JsonUtils.toJson(bannerItems), 40);
                            }
                        }
                    });
        }
    }

    @SuppressWarnings("unchecked")
    private void loadLoanCreditCards() {
        String loanCardsJson = CacheManager.getInstance().get("HOME_LOAN_CREDIT");
        // Unlike the list caches, this one holds a single config object, and any non-null parse is
        // used even if both of its lists are empty.
        LoanAndCreditCardModel.LoanAndCreditCardConfig cachedData = JsonUtils.fromJson(loanCardsJson,
                LoanAndCreditCardModel.LoanAndCreditCardConfig.class);
        if (cachedData != null) {
            applyLoanCreditConfig(cachedData);
        } else {
            RetrofitManager.getInstance().createService(HomeApiService.class)
                    .getLoanCreditCardData(creditCardMode ? 1 : 0).compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultObserver<LoanAndCreditCardModel>() {
                        @Override
                        public void onSuccess(LoanAndCreditCardModel loanAndCreditCardModel, String message) {
                            if (getView() == null) return;
                            // The config is applied and cached as received; a null config changes
                            // nothing on screen.
                            applyLoanCreditConfig(loanAndCreditCardModel.config);
                            CacheManager.getInstance().put("HOME_LOAN_CREDIT", JsonUtils.toJson(loanAndCreditCardModel.config), 50);
                        }
                    });
        }
    }

    /**
     * Each list updates only when it is non-empty, so an empty list keeps what is shown. Each
     * section title comes from the first item's title.
     */
    private void applyLoanCreditConfig(LoanAndCreditCardModel.LoanAndCreditCardConfig config) {
        if (config == null)
            return;
        if (CollectionUtils.isNotEmpty(config.loanidnex)) {
            recommendLoanAdapter.setData(config.loanidnex);
            mRecommendLoanTv.setText(config.loanidnex.get(0).title);
        }
        if (CollectionUtils.isNotEmpty(config.creditidnex)) {
            creditCardAdapter.setData(config.creditidnex);
            mCreditCardTv.setText(config.creditidnex.get(0).title);
        }
    }

    @SuppressWarnings("unchecked")
    private void loadNotices() {
        // The field is overwritten by the cache read, and the notice click relies on it.
        noticeList = JsonUtils.parseList(CacheManager.getInstance().get("HOME_NOTICES"), PolicyNewsData.class);
        if (CollectionUtils.isNotEmpty(noticeList)) {
            mNoticeView.setNotices(extractNoticeTitles(noticeList));
        } else {
            RetrofitManager.getInstance().createService(HomeApiService.class).getHotNewsData("")
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultObserver<HotNewsModel>() {
                        @Override
                        public void onSuccess(HotNewsModel hotNewsModel, String message) {
                            if (getView() == null) return;
                            noticeList = hotNewsModel.data;
                            if (CollectionUtils.isNotEmpty(noticeList)) {
                                mNoticeView.setNotices(extractNoticeTitles(noticeList));
                                // Only a non-empty notice list is cached, so an empty answer leads
                                // to a new request on the next refresh.
                                CacheManager.getInstance().put("HOME_NOTICES", JsonUtils.toJson(noticeList), 60 * 3);
                            }
                        }
                    });
        }
    }

    /**
     * Returns null for no input and skips null items and items with an empty ntitle; for example,
     * three notices with one blank title give two titles.
     */
    private List<String> extractNoticeTitles(List<PolicyNewsData> newsItems) {
        List<String> titles = null;
        if (CollectionUtils.isEmpty(newsItems))
            return titles;
        titles = new ArrayList<>();
        for (PolicyNewsData newsItem : newsItems) {
            if (newsItem == null || StringUtils.isEmpty(newsItem.ntitle))
                continue;
            titles.add(newsItem.ntitle);
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private void loadCityList() {
        // Reached only from the location callback, once a city name is known.
        String cityCodeJson = CacheManager.getInstance().get("CITY_CODE_LIST");
        List<SupportCity.ListEntity> cachedCities = JsonUtils.parseList(cityCodeJson, SupportCity.ListEntity.class);
        if (CollectionUtils.isNotEmpty(cachedCities))
            checkCityChange(currentCity, cachedCities);
        else {
            RetrofitManager.getInstance().createService(ApiService.class).getCityList("")
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultObserver<CityListModel>() {
                        @Override
                        public void onSuccess(CityListModel cityListModel, String message) {
                            if (getView() == null) return;
                            if (CollectionUtils.isNotEmpty(cityListModel.list)) {
                                // The city check runs before the list is cached; both use the
                                // fresh list.
                                checkCityChange(currentCity, cityListModel.list);
                                CacheManager.getInstance().put("CITY_CODE_LIST", JsonUtils.toJson(cityListModel.list), 60 * 60 * 24);
                            }
                        }
                    });
        }
    }

    /**
     * Prompts only when the located city is in the supported list and differs, ignoring case, from
     * the label's text. If the label shows one city and location finds another supported city, the
     * dialog opens; an unsupported located city does nothing.
     */
    private void checkCityChange(String cityName, List<SupportCity.ListEntity> cityList) {
        SupportCity.ListEntity cityEntity = findCityByName(cityName, cityList);
        if (cityEntity != null && !mHomeCityTv.getText().toString().equalsIgnoreCase(cityEntity.ccityname))
            showCityChangeDialog(cityEntity);
    }

    private void showCityChangeDialog(final SupportCity.ListEntity cityEntity) {
        // The dialog and its button listeners are built once and reused. The message and the city
        // that confirming switches to are refreshed on later calls.
        promptedCity = cityEntity;
        if (cityDialog == null) {
            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // only its two buttons dismiss it.
            cityDialog = new AlertDialog.Builder(getContext())
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming saves the city name and code to prefs and posts
                            // CityChangeEvent, and onCityChangeEvent then updates the label.
                            PrefsUtils.putString("PARAMS_USER_CITY", promptedCity.ccityname);
                            PrefsUtils.putString("PARAMS_USER_CITYCODE", promptedCity.ccitycode);
                            EventBusHolder.getInstance().post(new CityChangeEvent(promptedCity));
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cityDialog.cancel();
                        }
                    }).setCancelable(false).create();
        }
        cityDialog.setTitle("");
        cityDialog.setMessage("系统到定位您在" + cityEntity.ccityname + "，是否切换?");
        // A dialog that is already showing only gets its new message, without a second show call.
        if (!cityDialog.isShowing())
            cityDialog.show();
    }

    private SupportCity.ListEntity findCityByName(String cityName, List<SupportCity.ListEntity> cityList) {
        // A null or empty name or list gives null; otherwise the first non-null city whose
        // ccityname equals the name, ignoring case, is returned.
        if (StringUtils.isEmpty(cityName) || CollectionUtils.isEmpty(cityList))
            return null;
        for (SupportCity.ListEntity city : cityList) {
            if (city == null)
                continue;
            if (cityName.equalsIgnoreCase(city.ccityname))
                return city;
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_home_city:
                // Request code 0 matches the case in onActivityResult that reads the chosen city.
                openActivityForResult(CityChooseActivity.class, 0);
                break;
            case R.id.iv_home_message:
                // Opening messages requires login, and the badge is hidden only when the screen
                // actually opens; the tap is tracked either way.
                if (LoginChecker.checkLogin(getFragmentManager())) {
                    openActivity(MyMessageActivity.class);
                    hideMessageBadge();
                }
                EventTracker.onEvent(context, StringUtils.getString(R.string.event_home_notification));
                break;
            case R.id.tv_query_found:
                // Login is checked first, and the tap is tracked whether or not it passes.
                if (LoginChecker.checkLogin(getFragmentManager()))
                    startActivity(AddAccountActivity.newIntent(context, ConvertUtils.getCityCode(), 0, -1));
                EventTracker.onEvent(context, StringUtils.getString(R.string.event_home_fundQuery));
                break;
            case R.id.notice_view:
                // The index is the notice view's current position and is range-checked against
                // noticeList. An item without arcurl opens nothing, and the tap is tracked only
                // when notices are loaded.
                int index = mNoticeView.getIndex();
                if (!CollectionUtils.isEmpty(noticeList)) {
                    if (index >= 0 && index < noticeList.size()) {
                        PolicyNewsData newsData = noticeList.get(index);
                        if (StringUtils.isNotEmpty(newsData.arcurl))
                            WebActivity.start(context, getString(R.string.hot_notice), "http://gjjcms.example" + newsData.arcurl, true);
                    }
                    EventTracker.onEvent(context, StringUtils.getString(R.string.event_home_hotInfo));
                }
                break;
            case R.id.tv_credit_card_more:
                // Fixed pages; these two links are visible only in credit card mode, as set in
                // setupViews.
                WebActivity.start(context, "信用卡", "http://card.example/5/coop/index.html?ADTAG=gjj-1&ichannelid=142");
                EventTracker.onEvent(context, StringUtils.getString(R.string.event_home_creditCard_more));
                break;
            case R.id.tv_loan_more:
                LoanLocationWebActivity.start(context, getResources().getString(R.string.text_loan),
                        "http://card.example/5/dk/?qd=gongjijin&xt=az&wz=&jump=h5");
                EventTracker.onEvent(context, StringUtils.getString(R.string.event_home_loan_more));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the permission settings screen retries location before the result check,
        // because that return need not carry RESULT_OK.
        if (requestCode == PermissionUtils.SETTINGS_REQUEST_CODE)
            locationManager.requestLocation(this);
        if (resultCode != Activity.RESULT_OK || data == null) return;

        switch (requestCode) {
            case 0:
                // The chosen city comes back as a Serializable extra under entity and is ignored
                // when missing or nameless. Otherwise a copy holding its code, name and id is
                // posted, and onCityChangeEvent turns it into the new label.
                SupportCity.ListEntity cityEntity = (SupportCity.ListEntity) data.getSerializableExtra("entity");
                if (cityEntity == null || !StringUtils.isNotEmpty(cityEntity.ccityname))
                    return;
                EventBusHolder.getInstance().post(new CityChangeEvent(new SupportCity.ListEntity(cityEntity.ccitycode, cityEntity.ccityname, cityEntity.icityid)));
                break;
        }

    }

    private void showBalancePanel() {
        // INVISIBLE keeps each view's space in the layout while it is hidden.
        mBalancePanel.setVisibility(View.VISIBLE);
        mQueryFoundTv.setVisibility(View.INVISIBLE);
    }

    private void showQueryPanel() {
        mBalancePanel.setVisibility(View.INVISIBLE);
        mQueryFoundTv.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        showBalancePanel();
        loadUserAccount();
    }

    @Subscribe
    public void onLoginOutEvent(LogoutEvent event) {
        showQueryPanel();
        // Logout shows the query button, runs the balance display with an empty account list, and
        // hides the message badge.
        showAccountBalances(new ArrayList<GjjDefaultUserData.AccountInfoEntity>());
        hideMessageBadge();
    }

    /**
     * 切换默认账户
     */
    @Subscribe
    public void onChangeAccountEvent(ChangeAccountEvent event) {
        // Reloads accounts from the server; the answer refreshes the pager and both caches.
        loadUserAccount();
    }

    /**
     * 定位城市信息变化
     */
    @Subscribe
    public void onCityChangeEvent(CityChangeEvent event) {
        // Both the dialog's confirm button and the city picker result post this event, and this
        // handler sets the label from it.
        mHomeCityTv.setText(event.getCity().ccityname);
    }

    /**
     * 接收消息
     */
    @Subscribe
    public void onMessageDeliver(MessageEvent event) {
        // The badge is built on the first message event and attached to the message icon as an 8dp
        // dot with margins of 17; later events only toggle it.
        if (messageBadge == null) {
            messageBadge = new BadgeTextView(context);
            messageBadge.setTargetView(mHomeMessageIv);
            messageBadge.setBadgeMargin(17, 17, 17, 17);
            messageBadge.setWidth(ConvertUtils.dp2px(context, 8.0F));
            messageBadge.setHeight(ConvertUtils.dp2px(context, 8.0F));
            messageBadge.setHideOnNull(false);
        }
        // Status 1 shows the dot; any other status hides it.
        messageBadge.setVisibility(event.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideMessageBadge() {
        // Nothing to do if no message event has created the badge yet, or if it is already hidden.
        if (messageBadge == null || !messageBadge.isShown())
            return;
        messageBadge.setVisibility(View.INVISIBLE);
    }

    private void updateIndicators(int dotCount) {
        // Clears the old dots first so that counts do not accumulate. A count of 0 or 1 leaves the
        // list empty, since a single page gets no indicator.
        if (!indicatorDots.isEmpty())
            indicatorDots.clear();
        if (dotCount <= 1)
            return;
        int dotSize = ConvertUtils.dp2px(context, 5f);
        // All dots share one LayoutParams, 5dp square with an 8dp left margin; for example, 3
        // pages give 3 dots of 5dp, each 8dp from the one before.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
        lp.leftMargin = ConvertUtils.dp2px(context, 8f);
        for (int i = 0; i < dotCount; i++) {
            View dotView = new View(context);
            dotView.setLayoutParams(lp);
            // Every dot starts inactive, and selectIndicator marks one afterwards.
            CollectionUtils.setBackground(dotView, inactiveIndicator);
            indicatorDots.add(dotView);
        }
    }

    private void refreshIndicatorPanel() {
        // The panel's children are replaced with the current dots; with an empty list the panel
        // ends up empty.
        if (mIndicatorPanel.getChildCount() > 0)
            mIndicatorPanel.removeAllViews();
        for (View dotView : indicatorDots) {
            mIndicatorPanel.addView(dotView);
        }
    }

    private void selectIndicator(int position) {
        // A position outside the dot range leaves all dots inactive, and with no dots the loop
        // does nothing.
        int dotCount = indicatorDots.size();
        for (int i = 0; i < dotCount; i++) {
            View dotView = indicatorDots.get(i);
            if (i == position)
                CollectionUtils.setBackground(dotView, activeIndicator);
            else
                CollectionUtils.setBackground(dotView, inactiveIndicator);

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the location request code starts locating; other codes are ignored.
        if (requestCode == LocationManager.PERMISSION_REQUEST_CODE)
            locationManager.startLocation();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial the user is pointed to the settings screen; coming back with
        // SETTINGS_REQUEST_CODE retries location in onActivityResult.
        if (requestCode == LocationManager.PERMISSION_REQUEST_CODE) {
            // 没有权限
            PermissionUtils.showSettingsDialog(this, "请到设置中打开定位权限", R.string.confirm, R.string.cancel, null, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Delegates the raw result to PermissionUtils, passing this fragment as the callback
        // target.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private ShapeDrawable createDotDrawable(int color) {
        // A filled oval in the given color; its size comes from the view it backs.
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(color);
        return dot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that was never bound. After unbind, getView() is null, so
        // the network callbacks' getView() checks keep them away from views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Banner view binder that creates one Fresco image view per page and loads each item's img
     * into it.
     */
    private class BannerImageLoader implements BannerViewBinder<GjjHomeEntryItemData> {

        @Override
        public void bindView(Context context, GjjHomeEntryItemData entryItemData, View imageView) {
            // Items without an img leave the view as it is; the cast holds because createView
            // builds a SimpleDraweeView.
            if (entryItemData != null && StringUtils.isNotEmpty(entryItemData.img))
                ((SimpleDraweeView) imageView).setImageURI(EntryNavigator.getImageUri(context, entryItemData.img));
        }

        @Override
        public View createView(Context context) {
            // Placeholder and failure images are the same drawable, every image is stretched with
            // FIT_XY, and loaded images fade in over 300 ms.
            SimpleDraweeView bannerView = new SimpleDraweeView(context);
            GenericDraweeHierarchy hierarchy = bannerView.getHierarchy();
            hierarchy.setFadeDuration(300);
            hierarchy.setPlaceholderImage(R.drawable.default_around_service2, ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setFailureImage(R.drawable.default_around_service2, ScalingUtils.ScaleType.FIT_XY);
            return bannerView;
        }
    }
}
