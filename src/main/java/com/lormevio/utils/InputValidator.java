/*
 * Holds two precompiled patterns and tests the whole input against them; null input is always
 * invalid.
 */
package com.lormevio.utils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types.
 */
public class InputValidator {
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isValidPhone(String phone) {
        // matches requires the entire string to fit, so a valid number followed by a space fails.
        return phone != null && PHONE.matcher(phone).matches();
    }

    /** 6 to 16 letters or digits. */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
