/*
 * Holds one row of an account's history as three text items read through getters; nothing here
 * parses the date or the amount.
 */
package com.lormevio.data;

import java.io.Serializable;

/**
 * One history record: item1 its date (yyyyMMdd, yyyyMM or yyyy年MM月dd日), item2 its title
 * (the base for social security), item3 the amount.
 */
public class GjjHisData implements Serializable {
    public String item1;
    public String item2;
    public String item3;

    public String getItem1() {
        return item1;
    }

    public String getItem2() {
        return item2;
    }

    public String getItem3() {
        return item3;
    }
}
