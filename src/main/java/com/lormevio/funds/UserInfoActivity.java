/*
 * Shows and edits the signed-in user's profile, using values kept in PrefsUtils. onCreate fills in
 * the nickname, phone and avatar, then routes the avatar views and the three action views to
 * onClick. An avatar tap stores that avatar's name and posts HeadPhotoChangedEvent. Saving sends
 * the nickname to the service and stores and broadcasts it only on success. Log-out clears the
 * stored user keys before posting LogoutEvent.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.HeadPhotoChangedEvent;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.busevents.NickNameChangeEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.EmptyModel;
import com.lormevio.fundcd.R;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.LoginChecker;
import com.lormevio.utils.PrefsUtils;

/**
 * The user's nickname (editable), phone and avatar (one of the bundled ones), the entry to the
 * password setting, and log-out.
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Parallel to AVATAR_VIEWS: the view at index i selects the name at index i, so both arrays
     * must keep the same length and order.
     */
    private static final String[] AVATARS = {"gjj_avatar_1", "gjj_avatar_2", "gjj_avatar_3"};
    private static final int[] AVATAR_VIEWS = {R.id.iv_avatar_1, R.id.iv_avatar_2, R.id.iv_avatar_3};

    private EditText nickNameEt;
    private ImageView avatarIv;

    /** Removes the token and the user's own keys. */
    public static void clearUserInfo() {
        // Only these five keys are removed; the chosen avatar name under
        // LOCAL_USER_INFO_DEFAULT_PHOTO_KEY stays.
        PrefsUtils.remove(LoginChecker.TOKEN_KEY);
        PrefsUtils.remove("LOCAL_USER_INFO_MOBILENO_KEY");
        PrefsUtils.remove("LOCAL_USER_NICKNAME");
        PrefsUtils.remove("LOCAL_USER_INFO_PHOTO_KEY");
        PrefsUtils.remove("ACCOUNT_INFO");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.user_info_title);
        setSupportActionBar(toolbar);

        nickNameEt = (EditText) findViewById(R.id.et_nickname);
        nickNameEt.setText(PrefsUtils.getString("LOCAL_USER_NICKNAME"));
        ((TextView) findViewById(R.id.tv_user_phone)).setText(PrefsUtils.getString("LOCAL_USER_INFO_MOBILENO_KEY"));
        avatarIv = (ImageView) findViewById(R.id.iv_user_avatar);
        showAvatar();
        // Both sets of ids end up in onClick below, which checks the avatar ids before the action
        // ids.
        setTabClickListeners(AVATAR_VIEWS);
        setTabClickListeners(new int[]{R.id.tv_save_nickname, R.id.tv_set_pwd, R.id.tv_logout});
    }

    private void showAvatar() {
        // A positive resource id from the stored name is shown; 0 or less, as when nothing is
        // stored yet, shows the default photo.
        int resId = CollectionUtils.getResId(PrefsUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"));
        avatarIv.setImageResource(resId > 0 ? resId : R.drawable.gjj_default_photo);
    }

    @Override
    public void onClick(View v) {
        // Matches the avatar views first and returns, so the switch below only ever sees the three
        // action views.
        for (int i = 0; i < AVATAR_VIEWS.length; i++) {
            if (v.getId() == AVATAR_VIEWS[i]) {
                // The name is stored before showAvatar reads it back and before the event is
                // posted, so listeners also read the new name.
                PrefsUtils.putString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY", AVATARS[i]);
                showAvatar();
                EventBusHolder.getInstance().post(new HeadPhotoChangedEvent());
                return;
            }
        }
        switch (v.getId()) {
            case R.id.tv_save_nickname:
                // The text is trimmed before it is sent.
                saveNickName(nickNameEt.getText().toString().trim());
                break;
            case R.id.tv_set_pwd:
                openActivity(SetPwdActivity.class);
                break;
            case R.id.tv_logout:
                // The prefs are cleared before the event is posted and before finishing, so
                // subscribers reacting to LogoutEvent already find no token.
                clearUserInfo();
                EventBusHolder.getInstance().post(new LogoutEvent());
                finish();
                break;
        }
    }

    /**
     * Local state changes only after the service accepts the name; a failure leaves the stored
     * nickname as it was.
     */
    private void saveNickName(final String nickName) {
        RetrofitManager.getInstance().createService(UserApiService.class)
                .updateNickName(nickName)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel result, String desc) {
                        PrefsUtils.putString("LOCAL_USER_NICKNAME", nickName);
                        // Posted after storing, so a subscriber that reads the prefs sees the same
                        // name the event carries.
                        EventBusHolder.getInstance().post(new NickNameChangeEvent(nickName));
                        showToast(R.string.user_info_saved);
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        // Hands showErrorToast both the server's message and the generic error
                        // string.
                        showErrorToast(desc, R.string.gjj_friendly_error_toast);
                    }
                });
    }
}
