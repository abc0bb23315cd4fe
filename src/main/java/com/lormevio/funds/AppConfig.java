package com.lormevio.funds;

/**
 * Build-time switches of the app.
 */
public class AppConfig {
    /** Debug build: extra logging, push debug mode, no share entry. */
    public static final boolean DEBUG = false;
}
