package com.lormevio.apiservice;

import com.lormevio.data.CityListModel;
import com.lormevio.retrofit.model.HttpResults;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Calls of the fund service that belong to no tab.
 */
public interface ApiService {

    /**
     * The supported cities whose name holds the keyword; an empty keyword gives all of them.
     */
    @FormUrlEncoded
    @POST("city/list")
    Observable<HttpResults<CityListModel>> getCityList(@Field("keyword") String keyword);
}
