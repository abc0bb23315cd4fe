/*
 * Holds one OkHttp 3 client, built when the class loads, that adds the saved login token as a
 * header whenever one is stored. The token is read per request, so logging in or out after startup
 * takes effect without rebuilding the client. An empty token sends the request unchanged.
 */
package com.lormevio.nets;

import com.lormevio.utils.LoginChecker;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttp 3 client under Retrofit; it sends the login token with every request.
 */
public class OkHttpManager {
    private static final OkHttpManager INSTANCE = new OkHttpManager();

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    String token = PrefsUtils.getString(LoginChecker.TOKEN_KEY);
                    Request request = chain.request();
                    return chain.proceed(StringUtils.isEmpty(token) ? request
                            : request.newBuilder().header(LoginChecker.TOKEN_KEY, token).build());
                }
            })
            .build();

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
