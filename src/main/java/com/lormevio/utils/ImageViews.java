/*
 * Builds a SimpleDraweeView that fills its parent and gives Fresco the address through
 * EntryNavigator.getImageUri, so both relative service paths and full addresses load.
 */
package com.lormevio.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image views made in code.
 */
public class ImageViews {

    /** A full-size view that loads the image at url (a path on the fund service or a full address). */
    public static SimpleDraweeView createImageView(Context context, String url) {
        SimpleDraweeView view = new SimpleDraweeView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // An empty url gives a null Uri, so the view makes no image request.
        view.setImageURI(EntryNavigator.getImageUri(context, url));
        return view;
    }
}
