/*
 * Called from the page's click listener, with the position that page was created for.
 */
package com.lormevio.ui.banner;

/**
 * Tap on a banner page; position indexes the list given to SimpleBanner.setData.
 */
public interface OnBannerClickListener {

    void onBannerClick(int position);
}
