/*
 * Sends debug and info messages to the Android log under one fixed tag; a null message is logged
 * as the text null.
 */
package com.lormevio.common.log;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class Logger {
    private static final String TAG = "Lormevio";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
