/*
 * Collects an org, an account number and a password, and submits them as a new account of one
 * business type. The org arrives in one of three ways: preset from the caller's city code,
 * returned from GjjOrgsChooseActivity through onActivityResult, or delivered as a city through
 * onNewIntent. Each way goes through setOrg, which sets addressCode and the shown name together.
 * After a successful submit the page posts its two account events, opens the query page for the
 * new account and closes itself.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.AccountChangedEvent;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.EmptyModel;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.fundcd.R;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.utils.ConvertUtils;

/**
 * Adds a fund or social-security account: an org, the account number and its password.
 */
public class AddAccountActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches; results for any other request are ignored.
     */
    private static final int REQUEST_ORG = 1;

    private TextView orgTv;
    private EditText accountEt;
    private EditText pwdEt;
    /**
     * Set only by setOrg; submit refuses to send while it is empty.
     */
    private String addressCode;
    private int businessType;

    /**
     * cityCode preselects the org of that city (orgs go by city code) until another is picked;
     * the last argument tells where the page was opened from (-1 home) and nothing reads it.
     */
    public static Intent newIntent(Context context, String cityCode, int businessType, int from) {
        Intent intent = new Intent(context, AddAccountActivity.class);
        intent.putExtra("PARAM_CITY_CODE", cityCode);
        intent.putExtra("PARAM_DEFAULT_BUSINESS_TYPE", businessType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        // Defaults to 0 when the caller passed none, which titles the page for a fund account.
        businessType = getIntent().getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // 0 picks the fund title and any other value picks the social-security title.
        getSupportActionBar().setTitle(businessType == 0 ? R.string.add_account_gjj : R.string.add_account_ss);
        orgTv = (TextView) findViewById(R.id.tv_org);
        accountEt = (EditText) findViewById(R.id.et_account);
        pwdEt = (EditText) findViewById(R.id.et_password);
        orgTv.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        String cityCode = getIntent().getStringExtra("PARAM_CITY_CODE");
        if (!TextUtils.isEmpty(cityCode)) {
            // The code comes from the intent, while the label comes from
            // ConvertUtils.getCityName().
            setOrg(cityCode, ConvertUtils.getCityName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_org:
                Intent intent = new Intent(this, GjjOrgsChooseActivity.class);
                intent.putExtra("PARAM_DEFAULT_BUSINESS_TYPE", businessType);
                startActivityForResult(intent, REQUEST_ORG);
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result that carries data changes the org; a cancel keeps the current
        // one.
        if (requestCode == REQUEST_ORG && resultCode == RESULT_OK && data != null) {
            // The chooser must put a SupportOrgs.ListEntity under entity; its city code becomes
            // the address code.
            SupportOrgs.ListEntity org = (SupportOrgs.ListEntity) data.getSerializableExtra("entity");
            if (org != null) {
                setOrg(org.getCcitycode(), org.getCorgname());
            }
        }
    }

    /**
     * The search page hands its pick back here (CITY_SEARCH_FROM 1).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Here the entity extra is a SupportCity.ListEntity, not an org, so the city's code and
        // name become the selection.
        SupportCity.ListEntity pick = (SupportCity.ListEntity) intent.getSerializableExtra("entity");
        if (pick != null) {
            setOrg(pick.getCcitycode(), pick.getCcityname());
        }
    }

    private void setOrg(String code, String name) {
        addressCode = code;
        orgTv.setText(name);
    }

    private void submit() {
        // The account is trimmed, but the password is sent exactly as typed.
        final String account = accountEt.getText().toString().trim();
        String password = pwdEt.getText().toString();
        // Checked first, so a missing org is reported even when the fields are also empty.
        if (TextUtils.isEmpty(addressCode)) {
            showToast(getString(R.string.add_account_no_org));
            return;
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToast(getString(R.string.add_account_empty));
            return;
        }
        // Both callbacks of the observer below dismiss the dialog again.
        showLoadingDialog();
        RetrofitManager.getInstance().createService(UserApiService.class)
                .addAccount(addressCode, account, password, businessType)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel result, String desc) {
                        dismissLoadingDialog();
                        // ChangeAccountEvent makes home reload the account list.
                        EventBusHolder.getInstance().post(new AccountChangedEvent());
                        EventBusHolder.getInstance().post(new ChangeAccountEvent());
                        // Opens the query page for the account just added; finish then removes
                        // this form from the back stack.
                        startActivity(GjjQueryActivity.newIntent(AddAccountActivity.this, true, false, account, addressCode, businessType));
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        dismissLoadingDialog();
                        // Only code 500 shows the server's desc; every other failure shows the
                        // generic friendly message.
                        showToast(code == 500 ? desc : getString(R.string.gjj_friendly_error_toast));
                    }
                });
    }
}
