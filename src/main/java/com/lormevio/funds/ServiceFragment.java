/*
 * Builds the service tab: a looping image banner, a three-column grid of quick entries, a row of
 * "around service" tiles, and lists of policy notices and forum posts. Each section has a load
 * method that draws from a cached JSON copy and falls back to a network request only when that
 * copy is empty. The request method fetches, writes the answer back to the cache, and redraws
 * through the matching show method. A pull-to-refresh fires all four requests. Bus events redraw
 * the entry grid and refetch the policy and forum data.
 */
package com.lormevio.funds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.adapter.EntryAdapter;
import com.lormevio.apiservice.ServeApiService;
import com.lormevio.busevents.CityChangeEvent;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.common.CacheManager;
import com.lormevio.common.EventTracker;
import com.lormevio.data.ForumListData;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.ServeAroundModel;
import com.lormevio.data.ServeBannerModel;
import com.lormevio.data.ServeEntryModel;
import com.lormevio.data.ServePolicyModel;
import com.lormevio.emoji.EmojiconTextView;
import com.lormevio.fundcd.R;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.ui.DrawableSpan;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.ConvertUtils;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.ImageViews;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.StringUtils;
import com.squareup.otto.Subscribe;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.youyu.yystat.StatAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务
 */
public class ServiceFragment extends BaseFragment {

    @BindView(R.id.refresh_layout)
    RefreshLayout mRefreshLayout;

    @BindView(R.id.ll_policy_news)
    LinearLayout mPolicyNewsContainer;

    @BindView(R.id.ll_forum)
    LinearLayout mforumContainer;

    @BindView(R.id.ll_entry_layout)
    LinearLayout mEntryContainer;

    /**
     * Bound RecyclerView that lives inside mEntryContainer; showEntry clears that container and
     * adds this same view back each time it redraws.
     */
    @BindView(R.id.gjj_service_entry)
    RecyclerView entryList;

    @BindView(R.id.ll_ambitus_service)
    LinearLayout llAroundContainer;

    /**
     * Heading over the around tiles; buildAroundViews picks its text from the around-service
     * switch on every rebuild.
     */
    @BindView(R.id.tv_aroundService)
    TextView mServiceTitle;
    private BannerFragment bannerFragment;
    /**
     * Views handed to the banner; showBanner refills it with two more entries than there are
     * banner items.
     */
    private List<SimpleDraweeView> bannerViews = new ArrayList<>();
    /**
     * Adapters that react to home-tab events; showEntry clears it before adding, so it holds at
     * most one adapter.
     */
    private List<EntryAdapter> entryAdapters = new ArrayList<>();
    /**
     * Set by onCreateView and used by onDestroyView to null the bound view fields.
     */
    private Unbinder unbinder;

    /**
     * Shared by every banner build: opens the tapped item's target, then reports the same event
     * name to both analytics agents.
     */
    private BannerFragment.BannerItemClickListener bannerListener = new BannerFragment.BannerItemClickListener() {
        @Override
        public void onItemClick(GjjHomeEntryItemData item, int pos, View v) {
            EntryNavigator.navigate(getContext(), getFragmentManager(), item);
            MobclickAgent.onEvent(getContext(), "Home_loopDisplayView");
            StatAgent.onEvent(getContext(), "Home_loopDisplayView", null);
        }
    };

    /**
     * Binding must happen before initViews, because initViews reads mRefreshLayout. Each load call
     * then shows cached content at once or starts its own request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews(view);
        loadBanner();
        loadEntry();
        loadAround();
        loadPolicy();
        return view;
    }

    @Override
    public void onDestroyView() {
        // After unbind the bound fields are null, which is why the network callbacks check
        // getView() or mRefreshLayout before touching views.
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private void initViews(View view) {
        // The banner is a child fragment declared in the layout, so it is looked up rather than
        // created. showBanner assumes it is non-null.
        bannerFragment = (BannerFragment) getChildFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes all four sections; only the banner answer or failure ends the
                // spinner.
                if (isNetworkAvailable()) {
                    requestBanner();
                    requestEntry();
                    requestPolicy();
                    requestAround();
                } else {
                    mRefreshLayout.finishRefresh(null);
                    showToast(R.string.gjj_network_not_connected);
                }
            }
        });
        // All three "more" labels route to this fragment's onClick switch.
        setOnClickListeners(view, new int[]{R.id.tv_service_more, R.id.tv_policy_more, R.id.tv_forum_more});
    }

    @SuppressLint("NewApi")
    private void showBanner(List<GjjHomeEntryItemData> bannerList) {
        if (CollectionUtils.isEmpty(bannerList)) return;
        bannerViews.clear();
        bannerViews.add(ImageViews.createImageView(LormevioFund.getInstance(), bannerList.get(bannerList.size() - 1).getImg()));
        for (int i = 0; i < bannerList.size(); i++) {
            bannerViews.add(ImageViews.createImageView(LormevioFund.getInstance(), bannerList.get(i).getImg()));
        }
        bannerViews.add(ImageViews.createImageView(LormevioFund.getInstance(), bannerList.get(0).getImg()));

        // With a single item, cycling, manual scrolling and auto-scroll are all turned off. Two or
        // more items turn all three on.
        if (bannerList.size() == 1) {
            bannerFragment.setCycle(false); //单张图片时不循环
            bannerFragment.setScrollable(false);
        } else {
            bannerFragment.setCycle(true);
            bannerFragment.setScrollable(true);
        }
        // Receives both the padded view list and the raw item list; clicks resolve through
        // bannerListener.
        bannerFragment.setData(bannerViews, bannerList, bannerListener);
        if (bannerList.size() == 1) {//单张图时不滚动
            bannerFragment.setAutoScroll(false);
        } else {
            bannerFragment.setAutoScroll(true);
        }
        // Interval argument passed to the banner on every call, whichever branch was taken above.
        bannerFragment.setInterval(2000);
    }

    /**
     * Cache-first: if the cached "SERVICE_BANNER" array parses to at least one item, it is shown
     * and no request is made.
     */
    private void loadBanner() {
        JSONArray banners = CacheManager.getInstance().getJSONArray("SERVICE_BANNER");
        List<GjjHomeEntryItemData> bannerList = JsonUtils.parseList(banners, GjjHomeEntryItemData.class);
        if (CollectionUtils.isNotEmpty(bannerList)) {
            showBanner(bannerList);
        } else {
            if (isNetworkAvailable()) requestBanner();
        }
    }

    private void requestBanner() {
        if (isNetworkAvailable()) {
            // The service flag is sent as "1" or "0". The same flag also switches the
            // around-section title and the target URLs in buildAroundViews.
            RetrofitManager.getInstance().createService(ServeApiService.class)
                    .getServiceBanner(NetworkUtils.isAroundServiceOpen() ? "1" : "0")
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultObserver<ServeBannerModel>() {
                        @Override
                        public void onSuccess(ServeBannerModel data, String msg) {
                            // Only this request's callbacks end the pull-to-refresh spinner. The
                            // spinner stops on any answer, even one without banner data, and on
                            // failure.
                            if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.finishRefresh(null);
                            }
                            if (data.banner != null) {
                                // Cached with a lifetime argument of 60 under the key that
                                // loadBanner reads. A null banner list leaves the old cache and
                                // the old views untouched.
                                CacheManager.getInstance().put("SERVICE_BANNER", JsonUtils.toJson(data.banner), 60);
                                showBanner(data.banner);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.finishRefresh(null);
                            }
                        }
                    });
        }
    }

    /**
     * Same cache-first pattern as loadBanner, using the "SERVICE_ENTRY" key.
     */
    private void loadEntry() {
        JSONArray entrys = CacheManager.getInstance().getJSONArray("SERVICE_ENTRY");
        List<GjjHomeEntryItemData> entryItemDataList = JsonUtils.parseList(entrys, GjjHomeEntryItemData.class);
        if (CollectionUtils.isNotEmpty(entryItemDataList)) {
            showEntry(entryItemDataList);
        } else {
            if (isNetworkAvailable()) requestEntry();
        }
    }

    /**
     * Unlike requestBanner, this request does not check the network itself; loadEntry and the
     * refresh listener check before calling it.
     */
    private void requestEntry() {
        RetrofitManager.getInstance().createService(ServeApiService.class)
                .getServiceEntry(NetworkUtils.isAroundServiceOpen() ? "1" : "0")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<ServeEntryModel>() {
                    @Override
                    public void onSuccess(ServeEntryModel data, String msg) {
                        if (data.quickentry != null) {
                            CacheManager.getInstance().put("SERVICE_ENTRY", JsonUtils.toJson(data.quickentry), 60);
                            // The cache is written before this check, so an answer that arrives
                            // after the view is gone still fills the next load.
                            if (getView() == null) return; // the tab was left before the answer came
                            showEntry(data.quickentry);
                        }
                    }
                });
    }


    /**
     * Rebuilds the grid from scratch each time, so repeated calls from the cache and the network
     * do not stack adapters or views.
     */
    private void showEntry(List<GjjHomeEntryItemData> entryItemDataList) {
        if (CollectionUtils.isEmpty(entryItemDataList)) return;
        mEntryContainer.removeAllViewsInLayout();
        entryAdapters.clear();
        // The container's children are removed first, so entryList is added back as the
        // container's only child.
        mEntryContainer.addView(entryList);
        entryList.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gjj_divider_margin), 0, getResources().getDimensionPixelSize(R.dimen.gjj_common_divier_height));
        // Three columns; for example, seven entries fill rows of 3, 3 and 1.
        entryList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        EntryAdapter entryAdapter = new EntryAdapter(getContext(), getFragmentManager(), null, FundMainEntrysFragment.EntryType.SerEntry);
        entryAdapter.setOnEntryClickListener(new EntryAdapter.OnEntryClickListener() {
            @Override
            public void onEntryClick(GjjHomeEntryItemData item) {
                EntryNavigator.navigate(mContext, getFragmentManager(), item);
                EventTracker.onEvent(mContext, StringUtils.getString(R.string.event_service_entry, item.uniqueId));
            }
        });
        entryAdapters.add(entryAdapter);
        entryList.setAdapter(entryAdapter);
        // Nested scrolling is off so the grid moves with the outer page instead of scrolling on
        // its own.
        entryList.setNestedScrollingEnabled(false);
        entryAdapter.setData(entryItemDataList);

    }

    /**
     * Cache-first for the "SERVICE_AROUND" array; the tile views are rebuilt from the parsed items
     * rather than stored.
     */
    private void loadAround() {
        JSONArray aroundList = CacheManager.getInstance().getJSONArray("SERVICE_AROUND");
        List<GjjHomeEntryItemData> list = JsonUtils.parseList(aroundList, GjjHomeEntryItemData.class);
        if (CollectionUtils.isNotEmpty(list)) {
            List<SimpleDraweeView> simpleDraweeViews = buildAroundViews(list);
            showAroundViews(simpleDraweeViews);
        } else {
            if (isNetworkAvailable()) requestAround();
        }
    }

    private void requestAround() {
        RetrofitManager.getInstance().createService(ServeApiService.class)
                .getServiceAround(NetworkUtils.isAroundServiceOpen() ? "1" : "0")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<ServeAroundModel>() {
                    @Override
                    public void onSuccess(ServeAroundModel data, String msg) {
                        // Only a null model is skipped. A null aroundservice list is still cached,
                        // and then clears the row through buildAroundViews returning null.
                        if (data != null) {
                            CacheManager.getInstance().put("SERVICE_AROUND", JsonUtils.toJson(data.aroundservice), 60);
                            if (getView() == null) return;
                            List<SimpleDraweeView> imgs = buildAroundViews(data.aroundservice);
                            showAroundViews(imgs);
                        }
                    }
                });
    }

    /**
     * The heading text is set even for an empty list, before the early null return that
     * showAroundViews treats as "clear the row".
     */
    private List<SimpleDraweeView> buildAroundViews(List<GjjHomeEntryItemData> itemDatas) {
        mServiceTitle.setText(NetworkUtils.isAroundServiceOpen() ? getString(R.string.circum_service) : getString(R.string.hot_consult));
        if (CollectionUtils.isEmpty(itemDatas)) return null;
        List<SimpleDraweeView> result = new ArrayList<>();
        for (final GjjHomeEntryItemData item : itemDatas) {
            if (item == null) continue;
            // When the service switch is off, a fixed host prefix is put in front of the relative
            // target. This changes the item itself, which is then used by the click handler below.
            item.target = NetworkUtils.isAroundServiceOpen() ? item.getTarget() : "http://cms.example" + item.getTarget();
            SimpleDraweeView aroundIcon = new SimpleDraweeView(mContext);
            aroundIcon.setBackgroundResource(R.drawable.normal_selector);
            aroundIcon.getHierarchy().setPlaceholderImage(R.drawable.default_around_service1,
                    ScalingUtils.ScaleType.CENTER);
            // Each tile asks for a 105dp width and weight 1, so tiles share any spare width of the
            // row equally. The top and bottom margins are 10 raw pixels, not dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ConvertUtils.dp2px(mContext, 105), LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 10, 0, 10);
            layoutParams.weight = 1;
            aroundIcon.setLayoutParams(layoutParams);
            aroundIcon.setImageURI(Uri.parse(item.getImg()));
            aroundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(getContext(), item.title, item.target, true);
                    EventTracker.onEvent(getContext(), StringUtils.getString(R.string.event_service_peripheralServices, item.uniqueId));
                }
            });
            result.add(aroundIcon);
        }
        return result;
    }

    /**
     * The row is always emptied first, so a null list leaves it blank instead of keeping old
     * tiles.
     */
    private void showAroundViews(List<SimpleDraweeView> imgs) {
        llAroundContainer.removeAllViews();
        if (imgs == null) {
            return;
        }
        for (SimpleDraweeView img : imgs) {
            if (img != null) {
                llAroundContainer.addView(img);
            }
        }
    }

    /**
     * The cache holds the whole policy model as one JSON object. The "community" array becomes
     * forum posts and "gonggao" becomes notices.
     */
    private void loadPolicy() {
        JSONObject resultObj = CacheManager.getInstance().getJSONObject("SERVICE_POLICY");
        JSONArray forumData = JsonUtils.getJSONArray(resultObj, "community");
        JSONArray policyObj = JsonUtils.getJSONArray(resultObj, "gonggao");
        List<PolicyNewsData> policy = JsonUtils.parseList(policyObj, PolicyNewsData.class);
        List<ForumListData> forum = JsonUtils.parseList(forumData, ForumListData.class);
        // The cache counts as usable only when both lists are non-empty. If either is empty, both
        // are fetched again.
        if (CollectionUtils.isNotEmpty(policy) && CollectionUtils.isNotEmpty(forum)) {
            showForumList(forum);
            showPolicyNews(policy);
        } else {
            if (isNetworkAvailable()) requestPolicy();
        }
    }

    /**
     * Keyed by the current city code and name, which is why onCityChangeEvent calls this again.
     */
    private void requestPolicy() {
        RetrofitManager.getInstance().createService(ServeApiService.class)
                .getPolicyForum(ConvertUtils.getCityCode(), ConvertUtils.getCityName())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<ServePolicyModel>() {
                    @Override
                    public void onSuccess(ServePolicyModel data, String msg) {
                        if (data != null) {
                            // The whole model is cached, matching the object shape that loadPolicy
                            // reads back.
                            CacheManager.getInstance().put("SERVICE_POLICY", JsonUtils.toJson(data), 60);
                            if (getView() == null) return;
                            showForumList(data.community);
                            showPolicyNews(data.gonggao);
                        }
                    }
                });
    }

    /**
     * An empty or null list returns before clearing, so the previous posts stay on screen.
     */
    private void showForumList(List<ForumListData> forum) {
        if (CollectionUtils.isEmpty(forum)) return;
        mforumContainer.removeAllViewsInLayout();
        if (forum != null) {
            for (int i = 0; i < forum.size(); i++) {
                final ForumListData forumList = forum.get(i);
                View viewItem = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_forum_home_item, null);
                RelativeLayout forumLayout = (RelativeLayout) viewItem
                        .findViewById(R.id.forum_item_content_layout);
                EmojiconTextView forumContent = (EmojiconTextView) viewItem
                        .findViewById(R.id.forum_item_content);
                LinearLayout forumLabelLayout = (LinearLayout) viewItem
                        .findViewById(R.id.forum_item_label_layout);
                TextView forumTime = (TextView) viewItem.findViewById(R.id.forum_item_time);
                if (forumList != null) {
                    // Pinned posts get an icon in place of the two-letter "zd" prefix. The space
                    // after it is shrunk to the small text size.
                    if (forumList.isStickFlag()) {
                        SpannableString ss = new SpannableString("zd " + forumList.getContent());
                        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.gjj_forum_for_top);
                        int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_size);
                        // Scales the icon to the target height and keeps its aspect ratio. For
                        // example, iconSize 30 with a 60x80 drawable gives scale 0.5 and bounds 40
                        // wide by 30 high.
                        double scale = iconSize * 1.0 / drawable.getIntrinsicHeight();
                        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), iconSize);
                        ss.setSpan(new DrawableSpan(drawable), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_small_size)), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        forumContent.setText(ss);
                    } else {
                        forumContent.setText(forumList.getContent());
                    }
                    forumLabelLayout.removeAllViews();
                    // Tags come as one comma-separated string. For example, "a,b" yields two tag
                    // views, and only the first has no left margin.
                    if (!TextUtils.isEmpty(forumList.getTags())) {
                        String[] tags = forumList.getTags().split(",");
                        for (int j = 0; j < tags.length; j++) {
                            forumLabelLayout.addView(createTagView(tags[j], j));
                        }
                    }
                    forumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(ForumDetailActivity.newIntent(mContext,
                                    forumList.getArticleId()));
                            EventTracker.onEvent(getContext(), StringUtils.getString(R.string.event_service_community_first));
                        }
                    });

                    // A positive comment count uses the formatted string with the count and the
                    // last comment time; otherwise only the time is shown.
                    if (forumList.commentCount > 0) {
                        forumTime.setText(mContext.getString(R.string.comment_count, forumList.commentCount, forumList.getLastcmttime()));
                    } else {
                        forumTime.setText(forumList.getLastcmttime());
                    }
                }
                mforumContainer.addView(viewItem);
            }
        }

    }

    /**
     * Like showForumList, an empty or null list leaves the previous notices in place.
     */
    private void showPolicyNews(List<PolicyNewsData> policy) {
        if (CollectionUtils.isEmpty(policy)) return;
        mPolicyNewsContainer.removeAllViewsInLayout();
        if (policy != null) {
            for (int i = 0; i < policy.size(); i++) {
                final PolicyNewsData policyNews = policy.get(i);
                View viewItem = LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_service_policynews, null);
                RelativeLayout newListLayout = (RelativeLayout) viewItem
                        .findViewById(R.id.notice_list_content);
                SimpleDraweeView policyImg = (SimpleDraweeView) viewItem
                        .findViewById(R.id.notice_thumbnails_img);
                TextView policySubTitle = (TextView) viewItem
                        .findViewById(R.id.notice_subtitle);
                TextView policyTime = (TextView) viewItem.findViewById(R.id.notice_date);
                // Image paths are relative and get the same fixed host prefix. Notices without an
                // image hide the thumbnail so the text takes its space.
                if (!TextUtils.isEmpty(policyNews.getImg())) {
                    policyImg.setImageURI(Uri.parse("http://cms.example" + policyNews.getImg()));
                    policyImg.setVisibility(View.VISIBLE);
                } else {
                    policyImg.setVisibility(View.GONE);
                }

                policySubTitle.setText(policyNews.getNtitle());
                policyTime.setText(policyNews.getNdate());
                newListLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtils.isEmpty(policyNews.getArcurl())) {
                            // Type "0" opens the page with the first title and logs an event. Any
                            // other type uses the second title and logs nothing. Both only run
                            // when the article URL is non-empty.
                            if (policyNews.type.equals("0")) {
                                openWebPage("http://cms.example"
                                        + policyNews.getArcurl(), "资讯", true);
                                EventTracker.onEvent(getContext(), StringUtils.getString(R.string.event_service_policy_first));
                            } else {
                                openWebPage("http://cms.example"
                                        + policyNews.getArcurl(), "政策", true);
                            }
                        }
                    }
                });
                mPolicyNewsContainer.addView(viewItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_service_more:
                // The service "more" label opens the around-service list when the switch is on,
                // and the policy news list otherwise.
                openActivity(NetworkUtils.isAroundServiceOpen() ? AroundServiceActivity.class : PolicyNewsActivity.class);
                break;
            case R.id.tv_policy_more:
                openActivity(PolicyNewsActivity.class);
                EventTracker.onEvent(getContext(), StringUtils.getString(R.string.event_service_policy_more));
                break;
            case R.id.tv_forum_more:
                openActivity(ForumActivity.class);
                EventTracker.onEvent(getContext(), StringUtils.getString(R.string.event_service_community_more));
                break;
        }
    }

    /**
     * Passes the URL, title and share flag as extras to WebActivity; an empty URL opens nothing.
     */
    private void openWebPage(String url, String title, boolean isShare) {
        if (!StringUtils.isEmpty(url)) {
            Intent it = new Intent(getContext(),
                    WebActivity.class);
            it.putExtra("WEBPAGE_URL", url);
            it.putExtra("WEBPAGE_TITLE", title);
            it.putExtra("WEBPAGE_IS_SHARE", isShare);
            startActivity(it);
        }
    }

    /**
     * Builds one pill-shaped label, 16.5dp high with 6dp side padding. Its text size comes in
     * pixels from a dimension resource.
     */
    private TextView createTagView(String tag, int index) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ConvertUtils.dp2px(mContext, 16.5F));
        // The first tag sits flush left; later tags get the default margin to separate them from
        // the one before.
        if (index == 0) {
            flp.setMargins(0, 0, 0, 0);
        } else {
            flp.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.gjj_default_margin), 0, 0, 0);
        }
        textView.setLayoutParams(flp);
        textView.setBackgroundResource(R.drawable.gjj_rectangle_blue_bg);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(ConvertUtils.dp2px(mContext, 6), 0,
                ConvertUtils.dp2px(mContext, 6), 0);
        textView.setText(tag);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.gjj_text_blue_3));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.gjj_forum_item_small_size));
        return textView;

    }

    /**
     * Delivered by the Otto bus. It updates and redraws the entry adapter without refetching data.
     */
    @Subscribe
    public void onHomeTabUpdateEvent(HomeTabUpdateEvent event) {
        if (entryAdapters != null && entryAdapters.size() > 0) {
            for (EntryAdapter adapter : entryAdapters) {
                adapter.updateHomeTab(event);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void onCityChangeEvent(CityChangeEvent event) {
        // Only a non-empty city name triggers a refetch; the request reads the city through
        // ConvertUtils, not from this event.
        if (StringUtils.isNotEmpty(event.getCity().getCcityname())) {
            requestPolicy();
        }
    }


}
