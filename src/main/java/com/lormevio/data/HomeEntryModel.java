/*
 * Wraps the home page indexbanner list inside the answer's config object.
 */
package com.lormevio.data;

import java.util.List;

public class HomeEntryModel {
    public Config config;

    public static class Config {
        public List<GjjHomeEntryItemData> indexbanner;
    }
}
