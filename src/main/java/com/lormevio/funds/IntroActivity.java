/*
 * Opens FundHomeActivity and finishes at once, so pressing Back from home does not return to this
 * screen.
 */
package com.lormevio.funds;

import android.os.Bundle;

/**
 * Comes after the splash. There are no intro pages, so it goes straight on to home.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivity(FundHomeActivity.class);
        finish();
    }
}
