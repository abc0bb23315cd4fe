/*
 * Reads densityDpi from the application resources on every call and compares it with the
 * platform's medium, high and extra-high constants.
 */
package com.lormevio.utils;

import android.util.DisplayMetrics;

import com.lormevio.funds.LormevioFund;

/**
 * The screen's density bucket; each check also takes the lower buckets, so test from mdpi up.
 */
public class DensityUtils {

    private static int densityDpi() {
        return LormevioFund.getInstance().getResources().getDisplayMetrics().densityDpi;
    }

    public static boolean isMdpi() {
        return densityDpi() <= DisplayMetrics.DENSITY_MEDIUM;
    }

    public static boolean isHdpi() {
        // For example, a 240 dpi screen passes isHdpi and isXhdpi but not isMdpi.
        return densityDpi() <= DisplayMetrics.DENSITY_HIGH;
    }

    public static boolean isXhdpi() {
        return densityDpi() <= DisplayMetrics.DENSITY_XHIGH;
    }
}
