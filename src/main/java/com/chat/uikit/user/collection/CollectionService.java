/*
 * Declares the favorites HTTP endpoints for Retrofit, each returning an RxJava Observable that
 * CollectionModel hands to its request helper. Write calls send a fastjson JSONObject body, while
 * the list query uses query parameters.
 */
package com.chat.uikit.user.collection;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 收藏相关网络部分
 */
public interface CollectionService {

    @GET("favorites/my")
     Observable<CollectionResult> getMyCollections(@Query("keyword") String keyword, @Query("type") int type, @Query("page_index") String page_index, @Query("page_size") String page_size);

    @POST("favorites")
    Observable<CommonResponse> collectionsAdd(@Body JSONObject jsonObject);

    @HTTP(method = "DELETE", path = "favorites", hasBody = true)
    Observable<CommonResponse> collectionsDel(@Body JSONObject jsonObject);

    @POST("favorites/to_note")
    Observable<CommonResponse> collectionsCovert(@Body JSONObject jsonObject);


    @POST("favorites/note/update")
    Observable<CommonResponse> collectionsEdit(@Body JSONObject jsonObject);


}
