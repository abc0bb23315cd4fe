/*
 * Filters a city list handed over as CITY_LIST while the user types, and passes the pick on.
 * onCreate reads the list and the CITY_SEARCH_FROM mode, then wires the adapter and a text watcher
 * that filters or clears the adapter after each change. onCityClick sends the chosen entity to the
 * screen that the mode selects and finishes.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ListView;

import com.lormevio.adapter.CitySearchAdapter;
import com.lormevio.common.SimpleTextWatcher;
import com.lormevio.data.SupportCity;
import com.lormevio.fundcd.R;

import java.util.ArrayList;

/**
 * Filters the list it is handed (CITY_LIST) as the user types. From the orgs page
 * (CITY_SEARCH_FROM 1) the pick goes back to AddAccountActivity, else home as CITY_SELECT.
 */
public class SearchCityActivity extends BaseActivity implements CitySearchAdapter.OnCityClickListener {

    /**
     * This is the list the caller serialized; it is only read here, never changed, and is null
     * when the extra is missing.
     */
    private ArrayList<SupportCity.ListEntity> cities;
    private CitySearchAdapter adapter;
    private int from;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        cities = (ArrayList<SupportCity.ListEntity>) getIntent().getSerializableExtra("CITY_LIST");
        // Defaults to 0 when absent, which picks the home hint and the home branch.
        from = getIntent().getIntExtra("CITY_SEARCH_FROM", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));

        adapter = new CitySearchAdapter(this, R.layout.list_simple_text_item);
        adapter.setOnCityClickListener(this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        EditText searchEt = (EditText) findViewById(R.id.et_search);
        searchEt.setHint(from == 1 ? getString(R.string.city_orgs_search_hint) : getString(R.string.city_search_hint));
        searchEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The input is trimmed, so spaces alone clear the list like an empty field; e.g. "
                // wu " filters with "wu".
                String keyword = s.toString().trim();
                if (keyword.length() == 0) {
                    adapter.clearCities();
                } else {
                    adapter.filterCities(cities, keyword);
                }
            }
        });
    }

    @Override
    public void onCityClick(SupportCity.ListEntity item) {
        Intent intent;
        // Mode 1 puts the pick under "entity" for AddAccountActivity; any other mode puts it under
        // CITY_SELECT for FundHomeActivity.
        if (from == 1) {
            intent = new Intent(this, AddAccountActivity.class);
            intent.putExtra("entity", item);
        } else {
            intent = new Intent(this, FundHomeActivity.class);
            intent.putExtra("CITY_SELECT", item);
        }
        // CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target through
        // onNewIntent and finishes the screens above it, such as CityChooseActivity when that
        // opened this search.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Also finishes this screen, in case the target was not already in the task.
        finish();
    }
}
