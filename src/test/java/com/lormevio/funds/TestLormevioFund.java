/*
 * The order in onCreate matters: test mode is set before super.onCreate runs, or the app's startup
 * would reach native loading first.
 */
package com.lormevio.funds;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric picks this Test-named subclass of the manifest's application: Fresco's SoLoader has no native
 * library folder there, so it is put in test mode before the app initializes Fresco.
 */
public class TestLormevioFund extends LormevioFund {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
