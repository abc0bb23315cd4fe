/*
 * The user-centre tab shows an avatar and nickname header and a list of entries opening account,
 * credit card, deposit, feedback, web, share and more screens, most of them gated by a login
 * check. The header is first filled from prefs, then fetchUserInfo loads the profile from
 * UserApiService when logged in and caches its photo and nickname back into prefs. userInfo stays
 * null until a fetch succeeds, so onLoginResult and onTabSelected fetch again only while it is
 * null. Bus events for login, logout, nickname change and photo change refresh the header, and the
 * ButterKnife bindings are released in onDestroyView.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.HeadPhotoChangedEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.busevents.NickNameChangeEvent;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.fundcd.R;
import com.lormevio.listeners.LoginListener;
import com.lormevio.utils.NetworkUtils;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.ConvertUtils;
import com.lormevio.utils.LoginChecker;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.squareup.otto.Subscribe;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserCenterFragment extends BaseFragment implements LoginListener {

    /**
     * Bound views are package-private rather than private because UserCenterFragment_ViewBinding
     * assigns and clears them directly.
     */
    @BindView(R.id.image_user_photo)
    SimpleDraweeView mPhotoView;

    @BindView(R.id.tv_user_nickname)
    TextView mUserNickNameTv;

    @BindView(R.id.tv_share_app)
    TextView mShareAppTv;

    @BindView(R.id.tv_credit_card)
    TextView mCreditCardTv;

    /**
     * Assigned only in the fetch success callback; a null value tells onLoginResult and
     * onTabSelected to fetch.
     */
    private GjjUserInfo userInfo;

    /**
     * Created on the first share tap and reused afterwards.
     */
    private ShareDialog shareDialog;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        // Binding must happen before updateViews, which reads the bound fields.
        unbinder = ButterKnife.bind(this, view);
        updateViews();
        reloadUserInfo();
        // Each id is registered through setOnClickListeners so its clicks reach onClick below.
        int[] clickIds = {R.id.panel_user_center_head, R.id.tv_account_manager, R.id.tv_credit_card, R.id.tv_my_deposition,
                R.id.tv_online_service,
                R.id.tv_we_chat, R.id.tv_share_app, R.id.tv_recommendation, R.id.tv_user_center_more};
        setOnClickListeners(view, clickIds);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private void updateViews() {
        // In debug builds the share entry is hidden; without a network the credit card entry is
        // hidden, and both checks run only when updateViews is called.
        if (AppConfig.DEBUG) {
            mShareAppTv.setVisibility(View.GONE);
        }
        if (!NetworkUtils.isAvailable()) {
            mCreditCardTv.setVisibility(View.GONE);
        }
        int photoRes = CollectionUtils.getResId(PrefsUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"));
        // A result of 0 or less means no drawable was found for the stored key, and the
        // placeholder is left as it is.
        if (photoRes > 0) {
            mPhotoView.getHierarchy().setPlaceholderImage(photoRes);
        }
        String nickName = PrefsUtils.getString("LOCAL_USER_NICKNAME");
        if (StringUtils.isNotEmpty(nickName)) {
            mUserNickNameTv.setText(nickName);
        }
    }

    private void reloadUserInfo() {
        fetchUserInfo();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.panel_user_center_head:
                // Each gated entry navigates only when LoginChecker.checkLogin returns true.
                if (LoginChecker.checkLogin(getFragmentManager())) {
                    openActivity(UserInfoActivity.class);
                }
                break;
            case R.id.tv_account_manager:
                if (LoginChecker.checkLogin(getFragmentManager())) {
                    AccountListActivity.start(getContext(), -1);
                }
                break;
            case R.id.tv_credit_card:
                if (LoginChecker.checkLogin(getFragmentManager())) {
                    LoanWebActivity.start(mContext, getString(R.string.gjj_user_center_cridit_card),
                            "https://fund.example/5/myCredit/index.html");
                }
                break;
            case R.id.tv_my_deposition:
                if (LoginChecker.checkLogin(getFragmentManager())) {
                    openActivity(PaymentRecordsActivity.class);
                }
                break;
            case R.id.tv_online_service:
                if (LoginChecker.checkLogin(getFragmentManager())) {
                    FeedbackHelpActivity.start(getContext());
                }
                break;
            case R.id.tv_we_chat:
                WebActivity.start(getContext(), getString(R.string.gjj_user_center_wxpublic),
                        "http://android.fund.example/app/wechat/index.html");
                break;
            case R.id.tv_share_app:
                if (null == shareDialog) {
                    shareDialog = new ShareDialog(getContext());
                }
                // The isShowing check keeps a repeated tap from opening the dialog a second time.
                if (!shareDialog.isShowing()) {
                    shareDialog.showShare(getActivity());
                }
                break;
            case R.id.tv_recommendation:
                WebActivity.start(getContext(), getString(R.string.gjj_user_center_recommendation),
                        "http://fund-query.example/query/down.html");
                break;
            case R.id.tv_user_center_more:
                openActivity(UserMoreActivity.class);
                break;
        }
    }

    @Override
    public void onLoginResult(int requestCode) {
        // requestCode is ignored; a fetch happens only if no profile has been loaded yet.
        if (userInfo == null) {
            fetchUserInfo();
        }
    }

    @Override
    public void onTabSelected(int position) {
        if (userInfo == null) {
            fetchUserInfo();
        }
    }

    private void fetchUserInfo() {
        // Does nothing when not logged in, so the header keeps whatever updateViews or
        // showDefaultUser last set.
        if (LoginChecker.isLoggedIn()) {
            UserApiService apiService = RetrofitManager.getInstance().createService(UserApiService.class);
            apiService.getUserInfo("")
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new HttpResultObserver<GjjUserInfo>() {
                        @Override
                        public void onSuccess(GjjUserInfo result, String desc) {
                            userInfo = result;
                            if (getView() != null) showUserInfo(result); // none once the tab is gone
                            // Photo and nickname are cached even when the view is gone, so
                            // showDefaultUser and updateViews can use them later.
                            PrefsUtils.putString("LOCAL_USER_INFO_PHOTO_KEY", result.CICON);
                            PrefsUtils.putString("LOCAL_USER_NICKNAME", result.UGCCNICKID);
                        }

                        @Override
                        public void onFailure(int code, String desc) {
                            // On failure the header falls back to the login hint and the cached or
                            // default photo, but only while the view still exists.
                            if (getView() != null) showDefaultUser();
                        }
                    });
        }
    }

    private void showUserInfo(GjjUserInfo userInfo) {
        // Empty nickname or icon values leave the current text or image in place.
        if (StringUtils.isNotEmpty(userInfo.UGCCNICKID)) {
            mUserNickNameTv.setText(userInfo.UGCCNICKID);
        }

        if (StringUtils.isNotEmpty(userInfo.CICON)) {
            mPhotoView.setImageURI(Uri.parse(ConvertUtils.getImageUrl(userInfo.CICON)));
        }
    }

    private void showDefaultUser() {
        mUserNickNameTv.setText(R.string.login_hint);

        String iconUrl = PrefsUtils.getString("LOCAL_USER_INFO_PHOTO_KEY");
        if (StringUtils.isNotEmpty(iconUrl)) {
            mPhotoView.setImageURI(Uri.parse(ConvertUtils.getImageUrl(iconUrl)));
        } else {
            int photoRes = CollectionUtils.getResId(PrefsUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"));
            if (photoRes > 0) {
                mPhotoView.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/" + photoRes));
            }
        }
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Fetches even if a profile is already loaded, so a new login replaces the previous user's
        // data.
        fetchUserInfo();
    }

    @Subscribe
    public void onLogOutEvent(LogoutEvent event) {
        showDefaultUser();
    }

    @Subscribe
    public void onChangeNickName(NickNameChangeEvent event) {
        mUserNickNameTv.setText(event.getNickName());
    }

    @Subscribe
    public void onHeadPhotoChangedEvent(HeadPhotoChangedEvent event) {
        // 个人信息已更新
        updateViews();
        fetchUserInfo();
    }
}
