/*
 * Finds a child view by id, returning null for a null parent.
 */
package com.lormevio.utils;

import android.view.View;

/**
 * View lookups.
 */
public class ViewUtils {

    public static View findView(View parent, int id) {
        return parent == null ? null : parent.findViewById(id);
    }
}
