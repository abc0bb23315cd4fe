/*
 * Opens a partner page with the given title and address through WebActivity's newIntent.
 */
package com.lormevio.funds;

import android.content.Context;

/**
 * A loan or credit-card partner's page.
 */
public class LoanWebActivity extends WebActivity {

    public static void start(Context context, String title, String url) {
        context.startActivity(newIntent(context, LoanWebActivity.class, title, url, false));
    }
}
