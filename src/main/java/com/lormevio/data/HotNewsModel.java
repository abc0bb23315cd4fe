/*
 * Holds the hot news articles that the news call answers with, as one list.
 */
package com.lormevio.data;

import java.util.List;

public class HotNewsModel {
    public List<PolicyNewsData> data;
}
