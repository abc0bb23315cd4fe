/*
 * Holds the user's accounts, each carrying its own balance list; both nested types implement
 * Serializable, and AccountListActivity reads the stored list back as AccountInfoEntity items.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.List;

/**
 * The user's fund and social-security accounts, the default one first.
 */
public class GjjDefaultUserData {
    public List<AccountInfoEntity> accountList;

    /**
     * One account: its number, the address code of its org and its business type, with updateddays
     * and balList for its latest balances.
     */
    public static class AccountInfoEntity implements Serializable {
        public String caccount;
        public String caddressCode;
        /** 0 housing fund, 1 social security. */
        public int businessType;
        public int updateddays;
        public List<UserBalanceEntity> balList;
    }

    public static class UserBalanceEntity implements Serializable {
        public String cbalance;
        /** 0 fund balance; 1 to 5 the social-security accounts. */
        public int type;
        public int updateddays;
        public String caccount;
        public int businessType;
        public String caddressCode;

        /**
         * Copies every field as given, so each balance also carries its account's number, business
         * type and address code.
         */
        public UserBalanceEntity(String cbalance, int type, int updateddays, String caccount,
                                 int businessType, String caddressCode) {
            this.cbalance = cbalance;
            this.type = type;
            this.updateddays = updateddays;
            this.caccount = caccount;
            this.businessType = businessType;
            this.caddressCode = caddressCode;
        }
    }
}
