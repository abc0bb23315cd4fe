/*
 * Gives one-shot location fixes through a single Baidu LocationClient that is created lazily on
 * the application context. requestLocation checks both location permissions, then either starts at
 * once or asks the host; after a grant the host must call startLocation itself. Every fix stops
 * the client, so each start yields one result. Success is true only for GPS or network fixes.
 */
package com.lormevio.nets;

import android.Manifest;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.PermissionUtils;

/**
 * One location client for the app. requestLocation asks the host for the location permission
 * (request code 100) and starts locating once it is held; the host's onPermissionsGranted calls
 * startLocation otherwise. Each fix goes to the one callback set last.
 */
public class LocationManager {

    /**
     * Hosts compare this code in their permission result to know when to call startLocation.
     */
    public static final int PERMISSION_REQUEST_CODE = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static LocationManager instance;
    private LocationClient client;
    /**
     * Only one callback is kept; setting another replaces it for all later fixes.
     */
    private LocationCallback callback;

    public interface LocationCallback {
        void onLocationResult(BDLocation location, boolean success);
    }

    public static synchronized LocationManager getInstance() {
        if (instance == null)
            instance = new LocationManager();
        return instance;
    }

    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /** host is the Activity or Fragment that gets the permission result. */
    public void requestLocation(Object host) {
        // Checks with the application instance, so the host is needed only when asking for
        // permission.
        if (PermissionUtils.hasPermissions(LormevioFund.getInstance(), PERMISSIONS))
            startLocation();
        else
            PermissionUtils.requestPermissions(host, PERMISSION_REQUEST_CODE, PERMISSIONS);
    }

    public void startLocation() {
        if (client == null) {
            // The listener is registered once, together with the client; later starts reuse both.
            client = new LocationClient(LormevioFund.getInstance());
            client.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // One fix per request.
                    client.stop();
                    // A null location, or any other location type, reports false; the location
                    // object is still passed so the caller can read its type.
                    boolean success = location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                            || location.getLocType() == BDLocation.TypeNetWorkLocation);
                    if (callback != null)
                        callback.onLocationResult(location, success);
                }
            });
        }
        client.start();
    }
}
