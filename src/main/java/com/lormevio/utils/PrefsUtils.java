/*
 * Wraps SharedPreferences in private mode behind static getters and setters that all use one file.
 * Writes use apply, so they take effect in memory at once and reach disk in the background.
 * putObject and getObject keep objects as Gson JSON text, and getObject uses the first character
 * to choose between a list and a single object.
 */
package com.lormevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormevio.funds.LormevioFund;

/**
 * The app's one preferences store. Its default file is "UserInfo"; objects are kept as JSON.
 */
public class PrefsUtils {
    private static final String DEFAULT_FILE = "UserInfo";

    public static SharedPreferences getPreferences(String name) {
        // Public so another file can be opened by name; the rest of this class always uses
        // DEFAULT_FILE.
        return LormevioFund.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getPreferences(DEFAULT_FILE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Stores an Integer or Boolean under its own type, anything else as its text. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value goes in through putString, which SharedPreferences treats as removing
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void putObject(String key, Object value) {
        putString(key, JsonUtils.toJson(value));
    }

    /**
     * Reads what putObject or putString stored as JSON: a stored array gives a List of clazz, an
     * object gives one clazz; nothing stored gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObject(String key, Class<?> clazz) {
        // Trimming keeps leading whitespace from hiding a stored array. An absent key reads as an
        // empty string, which fromJson turns into null.
        String json = getString(key).trim();
        if (json.startsWith("[")) {
            return (T) JsonUtils.parseList(json, clazz);
        }
        return (T) JsonUtils.fromJson(json, clazz);
    }
}
