/*
 * Holds the quick entries of the service tab as one list.
 */
package com.lormevio.data;

import java.util.List;

public class ServeEntryModel {
    public List<GjjHomeEntryItemData> quickentry;
}
