/*
 * Only the nested ListEntity holds data: one city's code, name and numeric id, kept Serializable
 * so an entry can be put into an intent as an extra.
 */
package com.lormevio.data;

import java.io.Serializable;

/**
 * A city the fund service supports. Entries ride intents (CITY_SELECT, entity, CITY_LIST).
 */
public class SupportCity {

    public static class ListEntity implements Serializable {
        public String ccitycode;
        public String ccityname;
        public int icityid;

        /**
         * Builds an entry from code, name and id exactly as given; nothing here checks them.
         */
        public ListEntity(String ccitycode, String ccityname, int icityid) {
            this.ccitycode = ccitycode;
            this.ccityname = ccityname;
            this.icityid = icityid;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCcityname() {
            return ccityname;
        }
    }
}
