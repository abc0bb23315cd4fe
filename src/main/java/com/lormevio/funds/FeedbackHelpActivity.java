/*
 * Shows the feedback and help page inside WebActivity: the address is the configured domain plus
 * the feedback path, and the toolbar shows the feedback title. start opens it from any given
 * context.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;

/**
 * Online service and help, a page of the fund service.
 */
public class FeedbackHelpActivity extends WebActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackHelpActivity.class));
    }

    @Override
    protected String getPageUrl() {
        return UrlConfig.getInstance().getDomain() + "h5/feedback";
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.feedback_help_title);
    }
}
