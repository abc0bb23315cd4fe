/*
 * Shows the user's deposit records inside WebActivity: the configured domain plus the payments
 * path, titled with the payment-records string.
 */
package com.lormevio.funds;

import com.lormevio.fundcd.R;
import com.lormevio.utils.UrlConfig;

/**
 * The user's deposit records, a page of the fund service.
 */
public class PaymentRecordsActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return UrlConfig.getInstance().getDomain() + "h5/payments";
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.payment_records_title);
    }
}
