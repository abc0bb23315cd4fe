/*
 * Shows the forum inside WebActivity, addressed as the configured domain plus the forum path and
 * titled with the forum string.
 */
package com.lormevio.funds;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;

/**
 * The forum, a page of the fund service.
 */
public class ForumActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return UrlConfig.getInstance().getDomain() + "h5/forum";
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.service_forum_title);
    }
}
