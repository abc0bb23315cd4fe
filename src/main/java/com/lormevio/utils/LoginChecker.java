/*
 * Treats the user as logged in whenever a non-empty token is stored under TOKEN_KEY in PrefsUtils.
 * checkLogin lets callers such as EntryNavigator stop and open the login box in one step.
 */
package com.lormevio.utils;

import android.support.v4.app.FragmentManager;

import com.lormevio.listeners.LoginListener;
import com.lormevio.ui.LoginBoxDialog;

/**
 * Login state (a stored token) and the entry to the login box.
 */
public class LoginChecker {

    public static final String TOKEN_KEY = "token";

    public enum LoginBoxType {
        NORMAL_LOGIN_BOX
    }

    public static boolean isLoggedIn() {
        return StringUtils.isNotEmpty(PrefsUtils.getString(TOKEN_KEY));
    }

    /**
     * True when logged in; else shows the login box and returns false.
     */
    public static boolean checkLogin(FragmentManager fm) {
        if (isLoggedIn()) {
            return true;
        }
        // The box opened here starts with no phone number and no extra listener, and it stays open
        // on an outside tap. false is returned before any login happens, so the caller must not go
        // on.
        showLogin(fm, LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
        return false;
    }

    /**
     * @param mobile               phone number put in the box at start
     * @param listener             told of the login besides the LoginListener fragments of fm; may be null
     * @param cancelOnTouchOutside whether a tap outside the box closes it
     */
    public static void showLogin(FragmentManager fm, LoginBoxType type, String mobile, LoginListener listener,
                                 boolean cancelOnTouchOutside) {
        LoginBoxDialog box = LoginBoxDialog.newInstance(type, mobile, cancelOnTouchOutside);
        box.setLoginListener(listener);
        box.show(fm, LoginBoxDialog.TAG);
    }
}
