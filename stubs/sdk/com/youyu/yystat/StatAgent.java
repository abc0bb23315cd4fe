// Stand-in for the youyu statistics SDK (not served by any registry): logs each event, sends nothing.
package com.youyu.yystat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatAgent {

    private static final String TAG = "StatAgent";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d(TAG, "event " + eventId + (params == null ? "" : " " + params));
    }
}
