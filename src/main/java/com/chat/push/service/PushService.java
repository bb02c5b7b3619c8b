/*
 * Retrofit endpoints for push calls, each returning an RxJava Observable of CommonResponse. The
 * badge upload sends uid and token as headers; token registration posts a JSON body, and
 * unregistration deletes by device_id query parameter.
 */
package com.chat.push.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PushService {

    @POST("user/device_badge")
    Observable<CommonResponse> registerBadge(@Body JSONObject baseModel, @Header("uid") String uid, @Header("token") String token);

    @POST("user/device_token")
    Observable<CommonResponse> registerAppToken(@Body JSONObject baseModel);

    @DELETE("user/device_token")
    Observable<CommonResponse> unRegisterAppToken(@Query("device_id") String deviceId);
}
