/*
 * Holds the nearby-service entries of the service tab as one list.
 */
package com.lormevio.data;

import java.util.List;

public class ServeAroundModel {
    public List<GjjHomeEntryItemData> aroundservice;
}
