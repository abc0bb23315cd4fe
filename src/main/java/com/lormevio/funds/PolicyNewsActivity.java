/*
 * Shows the policy news inside WebActivity, addressed as the configured domain plus the policy
 * path and titled with the policy string.
 */
package com.lormevio.funds;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;

/**
 * The policy news, a page of the fund service.
 */
public class PolicyNewsActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return UrlConfig.getInstance().getDomain() + "h5/policy";
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.service_policy_title);
    }
}
