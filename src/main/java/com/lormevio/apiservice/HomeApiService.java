/*
 * Declares the home tab's four form-encoded POST calls as Retrofit methods, each returning an
 * RxJava Observable of the HttpResults wrapper around its model. The entry, banner and
 * loan/credit-card calls take only the mode flag, so they can be issued together. The news call
 * takes a city code instead.
 */
package com.lormevio.apiservice;

import com.lormevio.data.HomeBannerModel;
import com.lormevio.data.HomeEntryModel;
import com.lormevio.data.HotNewsModel;
import com.lormevio.data.LoanAndCreditCardModel;
import com.lormevio.retrofit.model.HttpResults;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The home tab's content. creditCardMode is 1 in credit-card mode, else 0.
 */
public interface HomeApiService {

    @FormUrlEncoded
    @POST("home/entry")
    Observable<HttpResults<HomeEntryModel>> getHomeEntryData(@Field("creditCardMode") int creditCardMode);

    @FormUrlEncoded
    @POST("home/banner")
    Observable<HttpResults<HomeBannerModel>> getBannerData(@Field("creditCardMode") int creditCardMode);

    @FormUrlEncoded
    @POST("home/loanCredit")
    Observable<HttpResults<LoanAndCreditCardModel>> getLoanCreditCardData(@Field("creditCardMode") int creditCardMode);

    /**
     * News of a city; an empty code gives the news of all cities.
     */
    @FormUrlEncoded
    @POST("home/hotNews")
    Observable<HttpResults<HotNewsModel>> getHotNewsData(@Field("ccitycode") String cityCode);
}
