/*
 * Declares the service tab's form-encoded POST calls for Retrofit, each emitting the HttpResults
 * wrapper of its model on an RxJava Observable. The banner, entry and nearby calls share the
 * aroundService flag, sent as a string, as their only field. The policy call sends the city code
 * and the city name instead.
 */
package com.lormevio.apiservice;

import com.lormevio.data.ServeAroundModel;
import com.lormevio.data.ServeBannerModel;
import com.lormevio.data.ServeEntryModel;
import com.lormevio.data.ServePolicyModel;
import com.lormevio.retrofit.model.HttpResults;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The service tab's content. aroundService is "1" while the nearby services are open, else "0".
 */
public interface ServeApiService {

    @FormUrlEncoded
    @POST("serve/banner")
    Observable<HttpResults<ServeBannerModel>> getServiceBanner(@Field("aroundService") String aroundService);

    @FormUrlEncoded
    @POST("serve/entry")
    Observable<HttpResults<ServeEntryModel>> getServiceEntry(@Field("aroundService") String aroundService);

    @FormUrlEncoded
    @POST("serve/around")
    Observable<HttpResults<ServeAroundModel>> getServiceAround(@Field("aroundService") String aroundService);

    /**
     * Both city values are sent as separate form fields; Retrofit leaves a field out of the form
     * when its argument is null.
     */
    @FormUrlEncoded
    @POST("serve/policyForum")
    Observable<HttpResults<ServePolicyModel>> getPolicyForum(@Field("ccitycode") String cityCode,
                                                             @Field("ccityname") String cityName);
}
