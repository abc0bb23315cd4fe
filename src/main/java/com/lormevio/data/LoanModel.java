/*
 * Carries one loan offer for the home page: its section title, supplier name, supplier logo, h5Url
 * and uniqueId.
 */
package com.lormevio.data;

/**
 * A recommended loan on the home page.
 */
public class LoanModel {
    /** Heading of the loan section, read from the first item. */
    public String title;
    public String supplierName;
    /** The supplier's logo, shown beside its name. */
    public String supplierLogo;
    public String h5Url;
    public String uniqueId;
}
