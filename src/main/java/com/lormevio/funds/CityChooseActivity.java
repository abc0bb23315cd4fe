/*
 * Shows the cities fetched from the service in a list and passes the user's pick on. onCreate
 * wires the adapter and the search label, then calls loadCities once, which fills cities for both
 * the adapter and the search screen. A row tap reaches onCityClick through the adapter's listener,
 * which either returns the pick to a caller that used startActivityForResult or sends it to
 * FundHomeActivity.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapter.CitySearchAdapter;
import com.lormevio.apiservice.ApiService;
import com.lormevio.data.CityListModel;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;
import com.lormevio.retrofit.RetrofitManager;
import com.lormevio.retrofit.rx.HttpResultObserver;
import com.lormevio.rx.RxSchedulers;

import java.util.ArrayList;

/**
 * Lists the supported cities, with a search over them.
 */
public class CityChooseActivity extends BaseActivity implements CitySearchAdapter.OnCityClickListener {

    /**
     * This is an ArrayList so that it can travel as a Serializable extra to SearchCityActivity.
     * Only loadCities fills it.
     */
    private final ArrayList<SupportCity.ListEntity> cities = new ArrayList<>();
    private CitySearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));

        adapter = new CitySearchAdapter(this, R.layout.list_simple_text_item);
        adapter.setOnCityClickListener(this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        TextView searchTv = (TextView) findViewById(R.id.tv_search_city);
        searchTv.setHint(R.string.city_search_hint);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the fetch succeeds the list is empty, so the tap does nothing rather than
                // open a search with no cities.
                if (!cities.isEmpty()) {
                    Intent intent = new Intent(CityChooseActivity.this, SearchCityActivity.class);
                    intent.putExtra("CITY_LIST", cities);
                    startActivity(intent);
                }
            }
        });
        loadCities();
    }

    private void loadCities() {
        showLoadingDialog();
        RetrofitManager.getInstance().createService(ApiService.class).getCityList("")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new HttpResultObserver<CityListModel>() {
                    @Override
                    public void onSuccess(CityListModel cityListModel, String message) {
                        // The dialog is closed in both callbacks, so it never stays up after the
                        // request ends.
                        dismissLoadingDialog();
                        // A null model or list leaves the screen empty without a message. addAll
                        // appends, which gives no duplicates only because loadCities runs once per
                        // onCreate.
                        if (cityListModel != null && cityListModel.list != null) {
                            cities.addAll(cityListModel.list);
                            adapter.setItems(cities);
                        }
                    }

                    @Override
                    public void onFailure(int code, String desc) {
                        dismissLoadingDialog();
                        showToast(getString(R.string.gjj_friendly_error_toast));
                    }
                });
    }

    /**
     * Opened for a result (the home city label), the pick goes back as "entity"; opened from an
     * entry, it goes home as CITY_SELECT.
     */
    @Override
    public void onCityClick(SupportCity.ListEntity item) {
        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult, so a plain start takes the home branch.
        if (getCallingActivity() == null) {
            Intent home = new Intent(this, FundHomeActivity.class);
            home.putExtra("CITY_SELECT", item);
            // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing FundHomeActivity
            // and hands it this intent through onNewIntent, instead of creating a second home.
            startActivity(home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            Intent intent = new Intent();
            intent.putExtra("entity", item);
            setResult(RESULT_OK, intent);
        }
        // Both branches finish, so a caller waiting for a result receives the RESULT_OK set just
        // above.
        finish();
    }
}
