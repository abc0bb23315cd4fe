/*
 * Lets the user pick a housing-fund or social-insurance centre and returns it as the "entity"
 * extra with RESULT_OK. The business type from the launching intent chooses the labels. One POST
 * loads SupportOrgs. Its nearby list fills a two-column grid inside a list header. Its grouped
 * list fills the expandable CityListAdapter, which reports picks through onCitySelected. The
 * search field turns the flattened org list into SupportCity entries and opens SearchCityActivity.
 * pendingRequests counts requests in flight and closes the loading dialog when it drops to zero.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.adapter.CityListAdapter;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.data.SupportOrgs;
import com.lormevio.fundcd.R;
import com.lormevio.utils.CollectionUtils;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.UrlConfig;
import com.lormevio.nets.HttpClient;
import com.lormevio.nets.JsonCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GjjOrgsChooseActivity extends BaseActivity implements CityListAdapter.OnCitySelectListener {


    /**
     * Same value as LormevioFund.DEBUG; raw responses are logged only when it is true.
     */
    private static final boolean DEBUG = LormevioFund.DEBUG;
    private RecyclerView cityGrid;
    private SortLetterComparator comparator;
    private CityListAdapter orgsAdapter;
    private OrgsAdapter nearbyAdapter;
    private ExpandableListView listView;
    private LinearLayout hotHeader;
    /**
     * Flattened org list built in showOrgs; null until a load has succeeded.
     */
    private ArrayList<SupportOrgs.ListEntity> sortedOrgs;
    private int businessType = 0;
    /**
     * Raised before each request and lowered when its reply is handled; the dialog closes at zero
     * or below.
     */
    private int pendingRequests = 0;
    private SupportOrgs orgs;


    private void readIntent(Intent intent) {
        businessType = intent.getIntExtra("PARAM_DEFAULT_BUSINESS_TYPE", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before initViews, because the header title, the search hint and both adapters
        // depend on businessType.
        readIntent(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgs_choose);
        initViews();
        // The loading dialog is opened here; loadOrgs is responsible for closing it on every path
        // it handles.
        showLoadingDialog();
        loadOrgs();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));

        // header
        hotHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_city_choose_hot_layout, null, false);
        hotHeader.setVisibility(View.GONE);
        TextView tvTitle = (TextView) hotHeader.findViewById(R.id.city_hot_header);
        if (businessType == 0) {
            tvTitle.setText("附近的公积金中心");
        } else {
            tvTitle.setText("附近的社保中心");
        }
        hotHeader.findViewById(R.id.city_list_header).setVisibility(View.VISIBLE);

        // grid with nearby orgs
        cityGrid = (RecyclerView) hotHeader.findViewById(R.id.city_grid);
        // Two columns; the height computed in showOrgs assumes this count.
        cityGrid.setLayoutManager(new GridLayoutManager(this, 2));
        // Starts with no list, so getItemCount returns 0 until setOrgs.
        nearbyAdapter = new OrgsAdapter(null);
        cityGrid.setAdapter(nearbyAdapter);

        comparator = new SortLetterComparator();
        listView = (ExpandableListView) findViewById(R.id.list);
        listView.setGroupIndicator(null);
        listView.setChildDivider(getResources().getDrawable(R.drawable.gjj_divider));
        orgsAdapter = new CityListAdapter(this, this, businessType);
        // The header is added before setAdapter, the order older ListView versions require.
        listView.addHeaderView(hotHeader);
        listView.setAdapter(orgsAdapter);

        TextView tvSearch = (TextView) findViewById(R.id.tv_search_city);
        // The hint's placeholder gets "公积金" for type 0 and "社保" otherwise.
        tvSearch.setHint(getString(R.string.city_orgs_search_hint, businessType == 0 ? "公积金" : "社保"));
        tvSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_search_city:
                openSearch(convertToCities(sortedOrgs));
                break;
        }
    }

    private void loadOrgs() {
        if (isNetworkAvailable()) {
            pendingRequests++;
            String url = UrlConfig.getInstance().getOrgsUrl();
            HttpClient.post(this, url, null, new JsonCallback() {

                @Override
                public void onSuccess(RequestMsg msg) {
                    try {
                        if (DEBUG) {
                            Log.i("GjjOrgsChooseActivity", msg.getResult().toString());
                        }
                        // Any code other than 1 shows the server's description, with a string
                        // resource as the fallback text.
                        if (msg.getCode() != 1) {
                            showErrorToast(msg.getDesc(), R.string.gjj_friendly_error_toast);
                        } else {
                            JSONObject content = msg.getResult().getJSONObject("results");
                            // The whole "results" object is serialized again and parsed into
                            // SupportOrgs.
                            orgs = JsonUtils.fromJson(content.toString(), SupportOrgs.class);
                            if (DEBUG) {
                                Log.i("GjjOrgsChooseActivity", "content:" + orgs.toString());
                            }
                            if (orgs != null) {
                                showOrgs();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("GjjOrgsChooseActivity", e.toString());
                    } catch (Exception e) {
                        Log.e("GjjOrgsChooseActivity", e.toString());
                    }
                    // Lowered after the try block, so a parse failure still lets the dialog close.
                    pendingRequests--;
                    if (pendingRequests <= 0) {
                        dismissLoadingDialog();
                    }
                }
            });
        } else {
            // Offline, the dialog is closed and nothing is loaded.
            dismissLoadingDialog();
        }
    }

    private void showOrgs() {
        // sortedOrgs is built first; the search field uses it, and buildSortedList also sets each
        // entity's sort letter.
        sortedOrgs = buildSortedList(orgs.getList());
        nearbyAdapter.setOrgs(orgs.getNearbyOrgList());
        hotHeader.setVisibility(View.VISIBLE);

        // height of the nearby orgs grid, two items per row
        int height = (int) Math.ceil(nearbyAdapter.getItemCount() / 2.0) * getResources().getDimensionPixelSize(R.dimen.gjj_city_choose_item_height);
        ViewGroup.LayoutParams params = cityGrid.getLayoutParams();
        params.height = height;
        cityGrid.setLayoutParams(params);

        orgsAdapter.setCities(orgs.getList());
    }

    /**
     * Flattens the groups in their order; a section's sort letter is the upper-cased first
     * character of its title if it is A–Z, else "#", e.g. "b…" gives "B" and "热门" gives "#". Each
     * section title must be non-empty, or substring throws.
     */
    private ArrayList<SupportOrgs.ListEntity> buildSortedList(List<SupportOrgs.GroupEntity> groups) {
        ArrayList<SupportOrgs.ListEntity> cityResult = new ArrayList<>();
        List<String> catalogList = new ArrayList<>();
        catalogList.add("近");
        for (SupportOrgs.GroupEntity entity : groups) {
            String catalog = entity.getSectiontitle().substring(0, 1).toUpperCase();
            catalogList.add(catalog);
            List<SupportOrgs.ListEntity> orgsInGroup = entity.getSectionorgs();
            for (SupportOrgs.ListEntity cityEntity : orgsInGroup) {
                if (catalog.matches("[A-Z]")) {
                    cityEntity.setCsortletter(catalog);
                } else {
                    cityEntity.setCsortletter("#");
                }
                cityResult.add(cityEntity);
            }
        }
        return cityResult;
    }

    /**
     * Sets the chosen entity as the result and closes the screen.
     */
    private void returnResult(SupportOrgs.ListEntity cityEntity) {
        Intent intent = new Intent();
        intent.putExtra("entity", cityEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCitySelected(SupportOrgs.ListEntity entity) {
        returnResult(entity);
    }

    /**
     * Opens search only for a non-empty list, as a plain start with no result expected back;
     * source marker 1 and the business type go along.
     */
    private void openSearch(ArrayList<SupportCity.ListEntity> cities) {
        if (!CollectionUtils.isEmpty(cities)) {
            Intent intent = new Intent(this, SearchCityActivity.class);
            intent.putExtra("CITY_SEARCH_FROM", 1);
            intent.putExtra("CITY_LIST", cities);
            intent.putExtra("PARAM_DEFAULT_BUSINESS_TYPE", businessType);
            startActivity(intent);
        }
    }

    private ArrayList<SupportCity.ListEntity> convertToCities(ArrayList<SupportOrgs.ListEntity> orgs) {
        ArrayList<SupportCity.ListEntity> cities = new ArrayList<>();
        if (!CollectionUtils.isEmpty(orgs)) {
            for (SupportOrgs.ListEntity entity : orgs) {
                if (entity != null) {
                    // Only the city code and the org name are carried over; null entries are
                    // skipped.
                    cities.add(new SupportCity.ListEntity(entity.getCcitycode(), entity.getCorgname(), 0));
                }
            }
        }
        return cities;
    }

    /**
     * Puts "#" entries ahead of letters: compare("B", "#") returns 1, so "#" sorts first; letters
     * otherwise compare as strings, e.g. "A" before "C".
     */
    public class SortLetterComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            return compareEntities((SupportOrgs.ListEntity) first, (SupportOrgs.ListEntity) second);
        }

        public int compareEntities(SupportOrgs.ListEntity first, SupportOrgs.ListEntity second) {
            if (second.getCsortletter().equals("#")) {
                return 1;
            }
            if (first.getCsortletter().equals("#")) {
                return -1;
            }
            return first.getCsortletter().compareTo(second.getCsortletter());
        }
    }

    private class OrgsAdapter extends RecyclerView.Adapter<OrgsAdapter.CityItemHolder> {
        /**
         * May stay null; getItemCount treats null as empty.
         */
        List<SupportOrgs.ListEntity> orgs;

        public OrgsAdapter(List<SupportOrgs.ListEntity> orgs) {
            if (orgs != null) {
                this.orgs = orgs;
            }
        }

        public void setOrgs(List<SupportOrgs.ListEntity> orgs) {
            this.orgs = orgs;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public CityItemHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return new CityItemHolder(LayoutInflater.from(GjjOrgsChooseActivity.this).inflate(R.layout.list_city_choose_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(CityItemHolder holder, final int position) {
            // The label is the org name plus a suffix chosen by the business type.
            holder.text.setText(orgs.get(position).getCorgname() + (businessType == 0 ? "公积金中心" : "社保中心"));
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click returns the org at the position captured when this holder was
                    // bound.
                    returnResult(orgs.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return orgs == null ? 0 : orgs.size();
        }

        class CityItemHolder extends RecyclerView.ViewHolder {
            TextView text;

            public CityItemHolder(View itemView) {
                super(itemView);
                // The item layout's root view must itself be a TextView, since it is cast
                // directly.
                text = (TextView) itemView;
            }
        }
    }

}
