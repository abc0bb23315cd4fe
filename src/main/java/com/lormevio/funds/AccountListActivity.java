/*
 * Lists the stored accounts, either all of them or only those of one business type, and lets the
 * user pick one or add a new one. onResume rebuilds the accounts list and the adapter's labels
 * together from the stored ACCOUNT_INFO. This keeps them index-aligned, so a tapped row position
 * picks the matching account. A pick asks the server to make that account the default. Only on
 * success does it post ChangeAccountEvent and open GjjQueryActivity; on failure it shows the
 * server's message or a fallback.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.ChangeAccountEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.data.EmptyModel;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.fundcd.R;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's stored accounts (ACCOUNT_INFO). A pick makes the account the default one and opens
 * its query page; the button adds an account.
 */
public class AccountListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private int businessType;
    /**
     * Runs parallel to the adapter: entry i is the account behind row i, so both must always be
     * filled and cleared together.
     */
    private final List<GjjDefaultUserData.AccountInfoEntity> accounts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * @param businessType lists only the accounts of this business type; -1 lists all
     */
    public static void start(Context context, int businessType) {
        Intent intent = new Intent(context, AccountListActivity.class);
        intent.putExtra("PARAM_BUSINESS_TYPE", businessType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        // A missing extra gives -1, which onResume treats as no filter at all.
        businessType = getIntent().getIntExtra("PARAM_BUSINESS_TYPE", -1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_list_title);
        setSupportActionBar(toolbar);
        ListView listView = (ListView) findViewById(R.id.lv_accounts);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // BaseActivity routes the add button's click to onClick below.
        setTabClickListeners(new int[]{R.id.tv_add_account});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so an account added meanwhile shows once home has stored it.
        accounts.clear();
        adapter.clear();
        List<GjjDefaultUserData.AccountInfoEntity> stored = PrefsUtils.getObject("ACCOUNT_INFO", GjjDefaultUserData.AccountInfoEntity.class);
        if (!CollectionUtils.isEmpty(stored)) {
            for (GjjDefaultUserData.AccountInfoEntity entity : stored) {
                // Example: with businessType 1, an entry of type 0 is skipped and one of type 1 is
                // kept; with -1 both are kept.
                if (businessType == -1 || entity.businessType == businessType) {
                    accounts.add(entity);
                    // Type 0 gets the fund label and any other type gets the social label, each
                    // formatted with the account number.
                    adapter.add(getString(entity.businessType == 0 ? R.string.account_list_fund : R.string.account_list_social, entity.caccount));
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Final so the observer can still read it after the call returns; position indexes
        // accounts directly, which holds because a row is only ever added beside its account.
        final GjjDefaultUserData.AccountInfoEntity entity = accounts.get(position);
        RetrofitManager.getInstance().createService(UserApiService.class)
                .setDefaultAccount(entity.caccount, entity.caddressCode, entity.businessType)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel result, String desc) {
                        // Listeners learn that the default account changed before the query page
                        // opens.
                        EventBusHolder.getInstance().post(new ChangeAccountEvent());
                        startActivity(GjjQueryActivity.createIntent(AccountListActivity.this,
                                entity.caccount, entity.caddressCode, entity.businessType));
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        // Shows the server's desc, or the friendly error text when desc is empty.
                        showErrorToast(desc, R.string.gjj_friendly_error_toast);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_account) {
            openActivity(AddAccountActivity.class);
        }
    }
}
