/*
 * Shows the service branches near the device's current location in a pull-to-refresh list. On
 * creation the screen registers itself as the callback of the LocationManager singleton and
 * requests a location; each swipe-to-refresh requests it again. A successful location result
 * triggers a form POST with the city code, the formatted coordinates and a point-type flag. The
 * reply's "results"/"list" array is parsed into GjjLocData items for BranchAdapter. Permission
 * callbacks for the location request code either start locating or offer the settings dialog, and
 * returning from settings requests the location again.
 */
package com.lormevio.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.lormevio.adapter.BranchAdapter;
import com.lormevio.data.GjjLocData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundcd.R;
import com.lormevio.utils.ConvertUtils;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PermissionUtils;
import com.lormevio.utils.UrlConfig;
import com.lormevio.nets.HttpClient;
import com.lormevio.nets.JsonCallback;
import com.lormevio.nets.LocationManager;
import com.lormevio.ui.RefreshLayout;
import com.squareup.okhttp.FormEncodingBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市网点页面
 */

public class GjjCityBranchActivity extends BaseActivity implements PermissionUtils.PermissionCallbacks, LocationManager.LocationCallback {

    private RefreshLayout refreshLayout;
    private BranchAdapter adapter;
    /**
     * Latest location result, stored even when locating failed; requestBranches skips the request
     * while it is null.
     */
    private BDLocation location;
    private LocationManager requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_branch);
        initToolbar();
        // Views are built before initLocation so refreshLayout and adapter exist before any
        // location result reaches requestBranches.
        initViews();
        initLocation();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("附近网点");
        setSupportActionBar(toolbar);
    }

    private void initViews() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh does not post the branch request directly: it asks for a new location,
                // and onLocationResult then issues the request.
                requester.requestLocation(GjjCityBranchActivity.this);
            }
        });
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new BranchAdapter(getLayoutInflater());
        list.setAdapter(adapter);
    }

    private void initLocation() {
        requester = LocationManager.getInstance();
        // The callback is registered before requesting so the result is delivered to
        // onLocationResult.
        requester.setLocationCallback(this);
        requester.requestLocation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location singleton outlives this screen and must not keep calling it.
        requester.setLocationCallback(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the app settings screen
        if (requestCode == PermissionUtils.SETTINGS_REQUEST_CODE) {
            // The permission may have been switched on in settings, so the location is requested
            // again; resultCode is not checked.
            requester.requestLocation(this);
        }
    }

    @Override
    public void onLocationResult(BDLocation location, boolean success) {
        // Assigned before the success check, so a failed result still replaces the earlier
        // location.
        this.location = location;
        if (success) {
            requestBranches();
        } else {
            showToast("定位失败，请稍后重试");
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == LocationManager.PERMISSION_REQUEST_CODE) {
            // Only the location request code is handled here; grants for other codes are ignored.
            requester.startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == LocationManager.PERMISSION_REQUEST_CODE) {
            PermissionUtils.showSettingsDialog(this, "请到设置中打开定位权限", R.string.confirm, R.string.cancel, null, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to PermissionUtils; the granted and denied handlers above act only
        // on LocationManager.PERMISSION_REQUEST_CODE.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void requestBranches() {
        // Without network or a location, the else branch only ends the refresh indicator so the
        // spinner does not stay up.
        if (isNetworkAvailable() && location != null) {
            showLoadingDialog();
            String url = UrlConfig.getInstance().getBranchUrl();
            FormEncodingBuilder params = new FormEncodingBuilder();
            params.add("ccitycode", ConvertUtils.getCityCode());
            // Always seven decimal places, e.g. 104.06573 becomes "104.0657300"; coordinates stay
            // below 1000, so the grouping separator is never reached.
            DecimalFormat format = new DecimalFormat("###,##0.0000000");
            params.add("clongitude", format.format(location.getLongitude()));
            params.add("clatitude", format.format(location.getLatitude()));
            params.add("networkPointType", LormevioFund.isPointTypeEnabled() ? "1" : "0");
            HttpClient.post(this, url, params, new JsonCallback() {

                @Override
                public void onSuccess(RequestMsg msg) {
                    dismissLoadingDialog();
                    // The refresh indicator ends on every reply, whatever its code.
                    refreshLayout.finishRefresh(null);
                    if (msg.code == 1) {
                        JSONArray array = JsonUtils.getJSONArray(JsonUtils.getJsonObject(msg.result, "results"), "list");
                        // A missing or empty list leaves the adapter's previous branches in place.
                        if (!JsonUtils.isEmpty(array)) {
                            adapter.setData(parseBranches(array), false);
                        }
                    }
                }
            });
        } else {
            refreshLayout.finishRefresh(null);
        }
    }

    /**
     * Any exception ends the loop and returns the items parsed so far, e.g. a bad third element
     * yields a list of two.
     */
    private List<GjjLocData> parseBranches(JSONArray array) {
        List<GjjLocData> branches = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                GjjLocData data = new GjjLocData();
                data.fromJson(object);
                branches.add(data);
            }
        } catch (Exception ignored) {
        }

        return branches;
    }
}
