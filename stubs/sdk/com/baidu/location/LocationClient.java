// Stand-in for the Baidu location SDK's client (not served by any registry): the fix is the
// platform's last known location (android.location.LocationManager) and its city comes from
// android.location.Geocoder. No known location gives a failed fix (BDLocation.TypeNone).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Locates once, off the main thread; the listeners get the fix on the main thread unless stopped first. */
    public void start() {
        // Each start() here locates just once, unlike the Baidu client, which keeps locating at
        // the LocationClientOption scan span when that is 1000 ms or more.
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BDLocationListener listener : new ArrayList<>(listeners)) {
                            if (started) listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        Location best = null;
        int type = BDLocation.TypeNone;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(false)) {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                    type = LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        // Every failure in this stub, a missing permission included, gives TypeNone, whereas the
        // Baidu SDK reports failures with their own codes such as TypeServerError.
        if (best == null) return new BDLocation(BDLocation.TypeNone, 0, 0, null);
        String city = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) city = addresses.get(0).getLocality();
        } catch (Exception e) {
            city = null;
        }
        return new BDLocation(type, best.getLatitude(), best.getLongitude(), city);
    }
}
