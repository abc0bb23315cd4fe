package com.lormevio.data;

import java.util.List;

/**
 * An account with its history records, newest first.
 */
public class GjjAccountHistory {
    public GjjDefaultUserData.AccountInfoEntity account;
    public List<GjjHisData> list;
}
