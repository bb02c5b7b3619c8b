/*
 * Retrofit endpoints for moments, each returning an RxJava Observable of the parsed response. Like
 * and hide come in pairs that share one path: POST sets the state and DELETE clears it. Paths are
 * relative, so they resolve against the service's base URL.
 */
package com.chat.uikit.moment;

import com.chat.base.net.entity.CommonResponse;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface MomentService {
    /**
     * The limit from MomentModel.list is sent as the page_size query parameter, alongside
     * before_id.
     */
    @GET("moments")
    Observable<MomentListResponse> list(@Query("before_id") long beforeId, @Query("page_size") int pageSize);

    @POST("moments")
    Observable<MomentIdResponse> create(@Body MomentCreateRequest request);

    @GET("moments/{id}")
    Observable<MomentItem> detail(@Path("id") long id);

    @DELETE("moments/{id}")
    Observable<CommonResponse> delete(@Path("id") long id);

    @POST("moments/{id}/likes")
    Observable<CommonResponse> like(@Path("id") long id);

    @DELETE("moments/{id}/likes")
    Observable<CommonResponse> unlike(@Path("id") long id);

    /**
     * The comment text and the reply target travel in the MomentCommentRequest body.
     */
    @POST("moments/{id}/comments")
    Observable<MomentIdResponse> comment(@Path("id") long id, @Body MomentCommentRequest request);

    @POST("moments/users/{uid}/hide")
    Observable<CommonResponse> hideUser(@Path("uid") String uid);

    @DELETE("moments/users/{uid}/hide")
    Observable<CommonResponse> unhideUser(@Path("uid") String uid);
}
