/*
 * A started service that keeps one OkHttp 3 web socket open to the address passed to start.
 * onStartCommand opens a socket when none is open or the address has changed, closing the old one
 * first. If it is started with no address and has no socket, the service stops. PushListener
 * parses each text frame and posts two events to the event bus. The socket and the service end on
 * the account-exit broadcast or in onDestroy.
 */
package com.lormevio.service;

/*
 * Message format (one JSON object per text frame on the socket at the app config's "websocket"):
 *   {"type": 1, "status": 1}
 * type   1: a new message for the user; the mine tab shows its dot (MessageDeliverEvent), 0 hides it.
 * status 1: unread messages wait; home shows its badge (MessageEvent), 0 hides it.
 * A missing field reads as 0; a frame that is not a JSON object is ignored.
 */

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.lormevio.busevents.MessageDeliverEvent;
import com.lormevio.busevents.MessageEvent;
import com.lormevio.common.EventBusHolder;
import com.lormevio.common.log.Logger;
import com.lormevio.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps the push socket open and turns each message into the home badge and the mine tab dot.
 * It closes when the account exits (ACCOUT_EXIT broadcast).
 */
public class CyPushService extends Service {
    /**
     * Action of the broadcast that closes the socket and stops the service; since the receiver is
     * registered not exported on newer releases, the broadcast has to come from inside the app.
     */
    public static final String ACTION_ACCOUNT_EXIT = "com.lormevio.push.ACCOUT_EXIT";
    private static final String EXTRA_URL = "PUSH_URL";

    /**
     * A separate client with no interceptor, so no login token header is added to the socket
     * request.
     */
    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    private String socketUrl;

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeSocket();
            stopSelf();
        }
    };

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CyPushService.class);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_ACCOUNT_EXIT);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33; older releases use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and a missing extra both count as no address.
        String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
        if (StringUtils.isEmpty(url)) {
            // With no address, an open socket is left running; only an idle service stops.
            if (webSocket == null) {
                stopSelf();
            }
        } else if (webSocket == null || !url.equals(socketUrl)) {
            closeSocket();
            socketUrl = url;
            webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new PushListener());
        }
        return START_NOT_STICKY;
    }

    private void closeSocket() {
        if (webSocket != null) {
            // 1000 is the normal-closure code; clearing the reference lets a later start open a
            // fresh socket.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered here to pair with the registration in onCreate.
        unregisterReceiver(exitReceiver);
        closeSocket();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static, so it holds no reference to the service; it only parses frames and posts events.
     */
    private static class PushListener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                // Both events are posted for every valid object, even when a field is missing,
                // because optInt turns a missing field into 0.
                EventBusHolder.getInstance().post(new MessageEvent(message.optInt("status")));
                EventBusHolder.getInstance().post(new MessageDeliverEvent(message.optInt("type")));
            } catch (JSONException e) {
                Logger.d("push message ignored: " + text);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Failures are only logged; nothing here reconnects.
            Logger.d("push socket failed: " + t);
        }
    }
}
