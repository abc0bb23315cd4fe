/*
 * Asks the system ConnectivityManager for the active network on every call, so isAvailable and
 * isWifi reflect the moment of the call. The two mode switches always return true.
 */
package com.lormevio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormevio.funds.LormevioFund;

/**
 * The connection state and the switches that choose which service content is asked for.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) LormevioFund.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or a null active network means no connection, which both checks turn into
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // A connection over mobile data or another type gives false here even though isAvailable
        // is true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The service tab shows nearby services (else hot news of the content site). */
    public static boolean isAroundServiceOpen() {
        return true;
    }

    /** The home page offers credit cards and loans with their "more" entries. */
    public static boolean isCreditCardMode() {
        return true;
    }
}
