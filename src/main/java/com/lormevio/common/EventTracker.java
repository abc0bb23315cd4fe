/*
 * Forwards an event id to StatAgent and then to MobclickAgent; a null context drops the event for
 * both.
 */
package com.lormevio.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.youyu.yystat.StatAgent;

/**
 * Sends each user action to both statistics services.
 */
public class EventTracker {

    public static void onEvent(Context context, String eventId) {
        if (context == null) {
            return;
        }
        StatAgent.onEvent(context, eventId, null);
        MobclickAgent.onEvent(context, eventId);
    }
}
