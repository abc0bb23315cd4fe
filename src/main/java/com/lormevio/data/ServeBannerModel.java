/*
 * Holds the banner entries of the service tab as one list.
 */
package com.lormevio.data;

import java.util.List;

public class ServeBannerModel {
    public List<GjjHomeEntryItemData> banner;
}
