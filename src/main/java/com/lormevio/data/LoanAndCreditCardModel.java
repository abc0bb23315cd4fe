/*
 * Wraps the home page's loan list and credit card list inside the answer's config object.
 */
package com.lormevio.data;

import java.util.List;

public class LoanAndCreditCardModel {
    public LoanAndCreditCardConfig config;

    public static class LoanAndCreditCardConfig {
        public List<LoanModel> loanidnex;
        public List<CreditCardModel> creditidnex;
    }
}
