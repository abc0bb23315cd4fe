/*
 * A single static helper: isNotNull is true for any non-null reference.
 */
package com.lormevio.common;

/**
 * Null checks.
 */
public class ObjectUtils {

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
