/*
 * SimpleBanner calls createView once per page it makes, then bindView to fill that new view with
 * the page's item; views are not reused.
 */
package com.lormevio.ui.banner;

import android.content.Context;
import android.view.View;

/**
 * Makes a banner page's view and shows one item in it.
 */
public interface BannerViewBinder<T> {

    void bindView(Context context, T item, View view);

    View createView(Context context);
}
