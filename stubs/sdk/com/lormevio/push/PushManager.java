// Stand-in for the push service's SDK entry (not served by any registry): keeps its settings and
// sends nothing. The app's own CyPushService does the work over its web socket.
package com.lormevio.push;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static PushManager instance;

    private final Context context;
    private String appId;
    private String appKey;
    private boolean debugMode;
    private boolean pushEnabled;
    private boolean registered;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) instance = new PushManager(context);
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    /** Registers this app with the settings given; nothing leaves the device. */
    public void register() {
        registered = pushEnabled && appId != null && appKey != null;
        if (debugMode) Log.d("PushManager", context.getPackageName() + " registered: " + registered);
    }
}
