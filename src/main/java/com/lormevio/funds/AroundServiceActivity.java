/*
 * Gives WebActivity the around-services page under the fund service's domain, with the
 * circum_service string as its title.
 */
package com.lormevio.funds;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;

/**
 * The nearby services, a page of the fund service.
 */
public class AroundServiceActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return UrlConfig.getInstance().getDomain() + "h5/around";
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.circum_service);
    }
}
