/*
 * Retrofit declarations for the signed-in user's own endpoints. Each returns an RxJava Observable
 * that UserModel subscribes to. Reads are GETs bound straight to their data type. Changes answer a
 * CommonResponse.
 */
package com.chat.uikit.user.service;

import com.chat.base.entity.UserInfoSetting;
import com.chat.uikit.enity.HelpArticleEntity;
import com.chat.uikit.enity.HelpQueryEntity;
import com.chat.uikit.enity.VercodeEntity;
import com.chat.uikit.user.security.entity.LoginPasswordStatus;
import com.chat.uikit.user.security.entity.RealNameStatus;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The signed-in user's own settings, passwords, real-name verification, help and invite code.
 */
public interface UserService {

    /**
     * The same path is read here and written by updateSetting.
     */
    @GET("user/my/setting")
    Observable<UserInfoSetting> getMySetting();

    @GET("user/realname/status")
    Observable<RealNameStatus> getRealNameStatus();

    /**
     * The body carries only the keys being changed.
     */
    @PUT("user/my/setting")
    Observable<CommonResponse> updateSetting(@Body JSONObject jsonObject);

    @GET("user/password/status")
    Observable<LoginPasswordStatus> getLoginPasswordStatus();

    @PUT("user/password")
    Observable<CommonResponse> updateLoginPassword(@Body JSONObject jsonObject);

    /**
     * Sends no body; the server needs no input to send the code.
     */
    @POST("user/password/sms_code")
    Observable<CommonResponse> sendSetLoginPasswordCode();

    @POST("user/password/sms")
    Observable<CommonResponse> setLoginPasswordBySms(@Body JSONObject jsonObject);

    @POST("user/pay_password/sms_code")
    Observable<CommonResponse> sendPayPasswordCode();

    @POST("user/pay_password/verify")
    Observable<CommonResponse> verifyPayPasswordCode(@Body JSONObject jsonObject);

    @POST("user/pay_password/reset")
    Observable<CommonResponse> resetPayPassword(@Body JSONObject jsonObject);

    @GET("help/articles")
    Observable<List<HelpArticleEntity>> helpArticles();

    @POST("help/query")
    Observable<HelpQueryEntity> helpQuery(@Body JSONObject jsonObject);

    /**
     * The same path is read here and changed by inviteAction.
     */
    @GET("user/invite")
    Observable<VercodeEntity> invite();

    /**
     * A PUT with no body; it only asks the server to switch the state.
     */
    @PUT("user/invite")
    Observable<CommonResponse> inviteAction();

    /**
     * Adding and removing share this path and differ by verb only; Retrofit puts the uid in place
     * of {uid}.
     */
    @POST("user/blacklist/{uid}")
    Observable<CommonResponse> addBlacklist(@Path("uid") String uid);

    @DELETE("user/blacklist/{uid}")
    Observable<CommonResponse> removeBlacklist(@Path("uid") String uid);

    @POST("user/realname/submit")
    Observable<CommonResponse> submitRealName(@Body JSONObject jsonObject);
}
