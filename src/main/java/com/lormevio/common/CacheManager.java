/*
 * Keeps string values per key in one process-wide map, each with an absolute expiry on
 * SystemClock.elapsedRealtime. That clock keeps running in deep sleep and ignores wall-clock
 * changes. Expired entries are dropped lazily, only when get finds them. The JSON helpers go
 * through get and parse its text, so a parse failure returns null just like a miss.
 */
package com.lormevio.common;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of JSON texts; each entry may expire a number of seconds after it was put.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, Entry> entries = new HashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** Kept until replaced. */
    public synchronized void put(String key, String value) {
        // elapsedRealtime can never reach Long.MAX_VALUE, so get never expires this entry.
        entries.put(key, new Entry(value, Long.MAX_VALUE));
    }

    /** Kept for the given number of seconds. */
    public synchronized void put(String key, String value, int seconds) {
        // Example: at elapsedRealtime 5000 ms with seconds 30, the entry expires at 35000.
        // Multiplying by 1000L keeps the product in long range. Zero or negative seconds make the
        // entry already expired at the next get.
        entries.put(key, new Entry(value, SystemClock.elapsedRealtime() + seconds * 1000L));
    }

    /**
     * A null object stores null, which get cannot tell apart from a missing key.
     */
    public void put(String key, JSONObject value, int seconds) {
        put(key, value == null ? null : value.toString(), seconds);
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }

    /** The stored text, or null when there is none or it has expired. */
    public synchronized String get(String key) {
        Entry entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() >= entry.expiresAt) {
            entries.remove(key);
            return null;
        }
        return entry.value;
    }

    public JSONObject getJSONObject(String key) {
        String value = get(key);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getJSONArray(String key) {
        String value = get(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    private static class Entry {
        final String value;
        final long expiresAt;

        Entry(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
