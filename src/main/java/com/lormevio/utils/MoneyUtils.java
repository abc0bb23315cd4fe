/*
 * Parses amounts from the fund service to float, dropping the thousands separators.
 */
package com.lormevio.utils;

/**
 * Amounts as the fund service sends them ("12,345.60").
 */
public class MoneyUtils {

    /** The amount as a float; empty or unreadable text is 0. */
    public static float toFloat(String amount) {
        if (StringUtils.isEmpty(amount)) {
            return 0f;
        }
        try {
            // For "12,345.60" the commas go first, leaving "12345.60", which parses to 12345.6.
            return Float.parseFloat(amount.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
