/*
 * Declares the Retrofit calls for login, profile and linked accounts, all form-encoded POSTs
 * returning an RxJava Observable of HttpResults. Login comes first, since its answer holds the
 * token the other calls depend on. The profile calls change the nickname or password, and the
 * account calls list, add, query history or pick the default. Calls that only change something
 * answer with EmptyModel, so the HttpResults wrapper alone carries their outcome.
 */
package com.lormevio.apiservice;

import com.lormevio.data.EmptyModel;
import com.lormevio.data.GjjAccountHistory;
import com.lormevio.data.GjjDefaultUserData;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.retrofit.model.HttpResults;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Calls for the logged-in user; the server knows the user by the token header. businessType is 0
 * for the housing fund and 1 for social security.
 */
public interface UserApiService {

    /**
     * Answers the user with the token that later calls send.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<HttpResults<GjjUserInfo>> login(@Field("mobile") String mobile, @Field("password") String password);

    /**
     * An empty mobile means the logged-in user.
     */
    @FormUrlEncoded
    @POST("user/info")
    Observable<HttpResults<GjjUserInfo>> getUserInfo(@Field("mobile") String mobile);

    /**
     * Sends only the new nickname; the user it applies to comes from the token, not from a field.
     */
    @FormUrlEncoded
    @POST("user/nickname")
    Observable<HttpResults<EmptyModel>> updateNickName(@Field("nickname") String nickname);

    /**
     * Sends only the new password, with no old password alongside it.
     */
    @FormUrlEncoded
    @POST("user/initPwd")
    Observable<HttpResults<EmptyModel>> initializePwd(@Field("password") String password);

    /**
     * The user's accounts, the default one first; an empty account means all of them.
     */
    @FormUrlEncoded
    @POST("user/accounts")
    Observable<HttpResults<GjjDefaultUserData>> getUserAccountInfo(@Field("caccount") String account);

    /**
     * An account is named by its number, its area code and its business type. setDefaultAccount
     * takes the same three values, and addAccount takes them plus a password, with the area code
     * first.
     */
    @FormUrlEncoded
    @POST("user/history")
    Observable<HttpResults<GjjAccountHistory>> getAccountHistory(@Field("caccount") String account,
                                                                 @Field("caddressCode") String caddressCode,
                                                                 @Field("businessType") int businessType);

    @FormUrlEncoded
    @POST("user/addAccount")
    Observable<HttpResults<EmptyModel>> addAccount(@Field("caddressCode") String caddressCode,
                                                   @Field("caccount") String account,
                                                   @Field("password") String password,
                                                   @Field("businessType") int businessType);

    @FormUrlEncoded
    @POST("user/defaultAccount")
    Observable<HttpResults<EmptyModel>> setDefaultAccount(@Field("caccount") String account,
                                                          @Field("caddressCode") String caddressCode,
                                                          @Field("businessType") int businessType);
}
