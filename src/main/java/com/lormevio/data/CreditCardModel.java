/*
 * Carries one credit card offer for the home page: its name, picture, amount text, description
 * lines, page address and login rule.
 */
package com.lormevio.data;

import java.util.List;

/**
 * A credit card on the home page.
 */
public class CreditCardModel {
    /** Heading of the card section, read from the first item. */
    public String title;
    public String cardName;
    public String cardUrl;
    public String largestAmount;
    public List<String> cydescription;
    public String h5Url;
    /** 1: the card page opens only for a logged-in user. */
    public int logincheck;
    public String uniqueId;
}
