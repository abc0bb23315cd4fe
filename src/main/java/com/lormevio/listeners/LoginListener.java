/*
 * Implemented by fragments that react to a finished login, which passes the box's request code, or
 * to their tab being selected.
 */
package com.lormevio.listeners;

/**
 * Told when the login box logs a user in, and when its page becomes the current tab of home.
 */
public interface LoginListener {

    void onLoginResult(int requestCode);

    void onTabSelected(int position);
}
