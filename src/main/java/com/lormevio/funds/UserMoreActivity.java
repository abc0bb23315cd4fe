/*
 * Loads the "h5/more" page of the configured domain under a title from the app's resources, so it
 * ignores the address and title extras that WebActivity reads.
 */
package com.lormevio.funds;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;

/**
 * More about the app, a page of the fund service.
 */
public class UserMoreActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return UrlConfig.getInstance().getDomain() + "h5/more";
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.user_more_title);
    }
}
