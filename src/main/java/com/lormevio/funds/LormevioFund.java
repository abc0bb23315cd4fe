/*
 * Holds the running Application in a static field and starts Fresco at process start. The static
 * feature switches return fixed values.
 */
package com.lormevio.funds;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: holds the app-wide context and the feature switches.
 */
public class LormevioFund extends Application {
    public static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static LormevioFund instance;

    public static LormevioFund getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Fresco must be initialized before any of its views is inflated, which is why it runs
        // here, ahead of every activity.
        Fresco.initialize(this);
    }

    /** The new home page (NewMainFragment) replaces FundMainFragment. */
    public static boolean isNewHomeEnabled() {
        return true;
    }

    /** Branch search also returns the service points of the fund centre. */
    public static boolean isPointTypeEnabled() {
        return true;
    }

    /** The app config (update, loan tab) is fetched at every start. */
    public static boolean needCheckUpdate() {
        return true;
    }

    /** The skin the app config is asked for. */
    public static int getSkin() {
        // Always 0.
        return 0;
    }
}
