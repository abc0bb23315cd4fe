/*
 * Static helpers: null-safe emptiness checks for collections, a lookup of a drawable's id by name
 * through the application's resources, and a background setter that works across API levels
 * through ViewCompat.
 */
package com.lormevio.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.lormevio.funds.LormevioFund;

import java.util.Collection;

/**
 * Collection checks and small view and resource helpers.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** The id of the app's drawable with this name, or 0 when there is none. */
    public static int getResId(String drawableName) {
        if (StringUtils.isEmpty(drawableName)) {
            return 0;
        }
        LormevioFund app = LormevioFund.getInstance();
        // getIdentifier resolves the name at run time, so a name that is not among the app's
        // drawables also yields 0, the same as empty input.
        return app.getResources().getIdentifier(drawableName, "drawable", app.getPackageName());
    }

    public static void setBackground(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }
}
