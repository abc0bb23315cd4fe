/*
 * Sets a new login password for the signed-in user on a screen showing the stored mobile number,
 * two password fields with clear icons, and a submit button. Submitting checks both entries with
 * InputValidator, requires them to be equal, then sends the password through UserApiService. On
 * success the local user info is cleared, a LogoutEvent is posted on the event bus, an
 * account-exit broadcast is sent within this package, and the screen is replaced by
 * FundHomeActivity.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.LogoutEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.common.SimpleTextWatcher;
import com.lormevio.data.EmptyModel;
import com.lormevio.fundcd.R;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.utils.ConvertUtils;
import com.lormevio.utils.InputValidator;
import com.lormevio.utils.PrefsUtils;

/**
 * 更新登录密码界面
 */
public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneTv;
    private EditText pwdEt;
    private EditText rePwdEt;
    private ImageView pwdClearIv;
    private ImageView rePwdClearIv;
    private TextView submitTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.set_pwd_login));
    }

    private void initViews() {
        phoneTv = (TextView) findViewById(R.id.tv_phoneNumber);
        // Falls back to an empty string when no mobile number has been stored, so the label is
        // blank rather than failing.
        phoneTv.setText(PrefsUtils.getString("LOCAL_USER_INFO_MOBILENO_KEY",""));

        pwdEt = (EditText) findViewById(R.id.et_pwd);
        rePwdEt = (EditText) findViewById(R.id.et_rePwd);
        pwdClearIv = (ImageView) findViewById(R.id.iv_pwd_clear);
        pwdClearIv.setOnClickListener(this);
        rePwdClearIv = (ImageView) findViewById(R.id.iv_rePwd_clear);
        rePwdClearIv.setOnClickListener(this);
        submitTv = (TextView) findViewById(R.id.tv_submit);
        submitTv.setOnClickListener(this);

        // Text is trimmed before the length check, so a field holding only spaces keeps its clear
        // icon hidden; for example "  " trims to length 0 and sets GONE.
        pwdEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.toString().trim().length() > 0) {
                    pwdClearIv.setVisibility(View.VISIBLE);
                } else {
                    pwdClearIv.setVisibility(View.GONE);
                }
            }
        });

        rePwdEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.toString().trim().length() > 0) {
                    rePwdClearIv.setVisibility(View.VISIBLE);
                } else {
                    rePwdClearIv.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 自动显示输入法
        submitTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConvertUtils.showSoftInput(SetPwdActivity.this, pwdEt);
            }
        },300L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pwd_clear:
                // Clearing the Editable fires the field's watcher, which sees length 0 and hides
                // this clear icon again.
                pwdEt.getText().clear();
                break;
            case R.id.iv_rePwd_clear:
                rePwdEt.getText().clear();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Both fields must pass validation before equality is checked, so a matching but invalid
        // pair still shows pwdIncorrect rather than diff_pwd.
        if (!InputValidator.isValidPassword(pwdEt.getText().toString())||!InputValidator.isValidPassword(rePwdEt.getText().toString())) {
            showToast(getString(R.string.pwdIncorrect));
            return;
        }
        // Compared exactly, without trimming, so "abc123 " and "abc123" count as different.
        if (!(pwdEt.getText().toString().equals(rePwdEt.getText().toString()))) {
            showToast(getString(R.string.diff_pwd));
            return;
        }
        UserApiService apiService=RetrofitManager.getInstance().createService(UserApiService.class);
        // Only the first field is sent because the check above has proved the two are equal.
        apiService.initializePwd(pwdEt.getText().toString()).compose(RxSchedulers.applySchedulers()).
                subscribe(new HttpResultObserver<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel result, String desc) {
                        showToast(getString(R.string.gjj_pwd_success));
                        // Local user data is cleared before LogoutEvent is posted, so subscribers
                        // reacting to logout already see the cleared state.
                        UserInfoActivity.clearUserInfo();
                        EventBusHolder.getInstance().post(new LogoutEvent());
                        Intent intent = new Intent("com.lormevio.push.ACCOUT_EXIT");
                        // Restricting the broadcast to this app's package keeps the account-exit
                        // intent from reaching other apps.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        finish();
                        openActivity(FundHomeActivity.class);
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        // Only code 500 shows the server's own description; any other failure code
                        // shows the generic friendly error text.
                        if (code == 500) {
                            showToast(desc);
                        } else {
                            showToast(getString(R.string.gjj_friendly_error_toast));
                        }
                    }
                });
    }
}
