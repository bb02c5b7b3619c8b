/*
 * Retrofit declarations for the account's security endpoints. Each returns an RxJava Observable
 * that SecurityModel subscribes to through its base class.
 */
package com.chat.uikit.user.security;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.user.security.entity.LoggedDevice;
import com.chat.uikit.user.security.entity.UserBlackListEntity;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The account's security calls: destruction, chat password, logged devices and the blacklist.
 */
public interface SecurityService {

    @POST("user/destroy")
    Observable<CommonResponse> accountDestroy(@Body JSONObject jsonObject);

    @POST("user/chatpwd")
    Observable<CommonResponse> chatPwdSet(@Body JSONObject jsonObject);

    @GET("user/devices")
    Observable<List<LoggedDevice>> getDevices();

    /**
     * Retrofit puts deviceId into the path in place of {device_id}, URL-encoded.
     */
    @DELETE("user/devices/{device_id}")
    Observable<CommonResponse> loggedDeviceDel(@Path("device_id") String deviceId);

    /**
     * The reply is bound straight to a list of entries, not wrapped in a CommonResponse.
     */
    @GET("user/blacklists")
    Observable<List<UserBlackListEntity>> getMineUserBlackList();
}
