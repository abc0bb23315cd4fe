/*
 * Sends form-encoded POSTs through one lazily built OkHttp 2 client, whose interceptor adds the
 * saved login token as a header when one exists. post enqueues the call; on the network thread the
 * body is read and parsed as a JSON object into a RequestMsg. Either that message, or a failure
 * code and text, is then posted to the main looper for the JsonCallback. A network error reports
 * code -1, and an answer that is not a JSON object reports its HTTP status.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lormevio.data.RequestMsg;
import com.lormevio.utils.LoginChecker;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Form posts to the fund service with the OkHttp 2 client; answers come back to a JsonCallback
 * on the main thread.
 */
public class HttpClient {
    /**
     * Every callback goes through this main-looper handler, because OkHttp calls back on its own
     * threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    /** The shared client; it sends the login token with every request. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
            client.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The token is read on each request, so one saved or cleared after the client
                    // was built still takes effect.
                    String token = PrefsUtils.getString(LoginChecker.TOKEN_KEY);
                    Request request = chain.request();
                    return chain.proceed(StringUtils.isEmpty(token) ? request
                            : request.newBuilder().header(LoginChecker.TOKEN_KEY, token).build());
                }
            });
        }
        return client;
    }

    public static void post(Context context, String url, FormEncodingBuilder params, final JsonCallback callback) {
        // A null form still sends a POST, with an empty body.
        FormEncodingBuilder form = params != null ? params : new FormEncodingBuilder();
        Request request = new Request.Builder().url(url).post(form.build()).build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                fail(callback, -1, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The HTTP status is not looked at here: any answer whose body parses as a JSON
                // object goes to onSuccess, and the status shows up only on the parse-failure
                // path.
                String body = response.body().string();
                try {
                    final RequestMsg msg = new RequestMsg(new JSONObject(body));
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(msg);
                        }
                    });
                } catch (JSONException e) {
                    // Example: a 502 answer with an HTML page fails to parse and reports code 502
                    // with the parser's message.
                    fail(callback, response.code(), e.getMessage());
                }
            }
        });
    }

    private static void fail(final JsonCallback callback, final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code, msg);
            }
        });
    }
}
