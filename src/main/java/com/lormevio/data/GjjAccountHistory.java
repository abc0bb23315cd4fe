/*
 * Wraps the list of history records that one account query returns.
 */
package com.lormevio.data;

import java.util.List;

/**
 * The history records of one account, newest first.
 */
public class GjjAccountHistory {
    public List<GjjHisData> list;
}
