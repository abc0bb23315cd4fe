package com.lormevio.funds;

import android.view.KeyEvent;

/**
 * A page of FundHomeActivity that wants key presses before the activity handles them.
 */
public interface KeyEventHandler {
    /** Returns true when the key was consumed. */
    boolean handleKeyDown(int keyCode, KeyEvent event);
}
