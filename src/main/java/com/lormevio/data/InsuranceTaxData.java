/*
 * Holds the single city string of an answer and nothing else.
 */
package com.lormevio.data;

public class InsuranceTaxData {
    public String city;
}
