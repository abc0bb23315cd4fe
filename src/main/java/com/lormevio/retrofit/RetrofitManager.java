/*
 * Hands out Retrofit service proxies whose base URL is read from preferences on each call, falling
 * back to a fixed default when none is stored. Each distinct base URL gets one Retrofit instance,
 * built once with the shared OkHttp client, Gson conversion and RxJava2 call adapters, then kept
 * in a map so later calls for that URL reuse it.
 */
package com.lormevio.retrofit;

import com.lormevio.nets.OkHttpManager;
import com.lormevio.utils.PrefsUtils;
import com.lormevio.utils.StringUtils;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    /**
     * Keyed by base URL and never pruned, so a domain change adds a new instance beside the old
     * one.
     */
    private final HashMap<String, Retrofit> retrofitMap = new HashMap<>();

    private RetrofitManager() {
    }

    private static class SingletonHolder {
        private static final RetrofitManager INSTANCE = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Because the URL is looked up on every call, a newly saved domain applies only to services
     * created afterwards.
     */
    public <S> S createService(Class<S> serviceClass) {
        return this.getRetrofit(getBaseUrl()).create(serviceClass);
    }

    private Retrofit getRetrofit(String baseUrl) {
        if (StringUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("Base URL required.");
        }

        Retrofit retrofit;
        if (retrofitMap.containsKey(baseUrl)) {
            retrofit = retrofitMap.get(baseUrl);
        } else {
            // A URL not seen before is built and stored once.
            retrofit = this.buildRetrofit(baseUrl);
            retrofitMap.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    private Retrofit buildRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpManager.getInstance().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static String getBaseUrl() {
        String domain = PrefsUtils.getString("SP_DOMAIN");
        domain = StringUtils.isEmpty(domain) ? "https://api.example" : domain;
        return domain;
    }

}
