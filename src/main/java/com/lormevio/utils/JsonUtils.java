/*
 * Wraps one shared Gson instance for object and list conversion. It adds lookups on org.json
 * objects that return null, an empty string, 0 or a given default instead of throwing. The
 * JSONObject and JSONArray overloads turn their input into text and reuse the string versions, so
 * both paths parse the same way.
 */
package com.lormevio.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson conversions and null-safe org.json reads. Text that does not parse gives null (objects) or
 * an empty list.
 */
public class JsonUtils {
    /**
     * Gson is thread-safe, so this one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        return json == null ? null : fromJson(json.toString(), clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = null;
        if (StringUtils.isNotEmpty(json)) {
            try {
                // TypeToken.getParameterized builds List of clazz at run time, so the elements
                // come back as clazz rather than Gson's default maps.
                list = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
            } catch (JsonParseException ignored) {
            }
        }
        // Gson returns null for the text "null", so that input also ends as an empty list.
        return list != null ? list : new ArrayList<T>();
    }

    public static <T> List<T> parseList(JSONArray json, Class<T> clazz) {
        return json == null ? new ArrayList<T>() : parseList(json.toString(), clazz);
    }

    /** Follows the keys from json into nested objects; null when one is missing. */
    public static JSONObject getJsonObject(JSONObject json, String... keys) {
        JSONObject current = json;
        // Each key steps one level down: for keys a and b the result is json.a.b, and an empty key
        // list returns json itself.
        for (int i = 0; current != null && i < keys.length; i++) {
            current = current.optJSONObject(keys[i]);
        }
        return current;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }
}
