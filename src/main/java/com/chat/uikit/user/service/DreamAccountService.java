/*
 * Declares the two endpoints DreamAccountModel calls as RxJava Observables: a GET returning asset
 * balances, and a POST that verifies the login password from a JSON body.
 */
package com.chat.uikit.user.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.enity.DreamAssetBalances;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface DreamAccountService {

    @GET("user/dream/assets")
    Observable<DreamAssetBalances> getDreamAssetBalances();

    @POST("user/phone/verify_password")
    Observable<CommonResponse> verifyLoginPassword(@Body JSONObject jsonObject);
}
