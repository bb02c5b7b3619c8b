package com.chat.uikit.find.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.enity.FindItemEntity;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

/**
 * Discover page entries of the signed-in user.
 */
public interface FindService {

    @GET("discover")
    Observable<List<FindItemEntity>> getDiscover();

    /**
     * The body carries name, url and icon.
     */
    @POST("discover")
    Observable<CommonResponse> addDiscover(@Body JSONObject jsonObject);

    /**
     * The body carries the entry's id.
     */
    @HTTP(method = "DELETE", path = "discover", hasBody = true)
    Observable<CommonResponse> deleteDiscover(@Body JSONObject jsonObject);
}
