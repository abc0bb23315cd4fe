/*
 * Wraps the home page advertiseindex list inside the answer's config object.
 */
package com.lormevio.data;

import java.util.List;

public class HomeBannerModel {
    public Config config;

    public static class Config {
        public List<GjjHomeEntryItemData> advertiseindex;
    }
}
