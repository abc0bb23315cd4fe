/*
 * Shows the service's message page inside WebActivity: the configured domain plus the message
 * path, titled with the my-message string.
 */
package com.lormevio.funds;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;

/**
 * The user's messages, a page of the fund service.
 */
public class MyMessageActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return UrlConfig.getInstance().getDomain() + "h5/message";
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.my_message);
    }
}
