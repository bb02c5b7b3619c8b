/*
 * Declares the Retrofit calls for the group avatar upload, invitation paging and decisions, member
 * listing and the user's saved groups. Each returns an RxJava Observable that GroupModel
 * subscribes to through its request helper.
 */
package com.chat.uikit.group.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.group.GroupEntity;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The group paths of the API.
 */
public interface GroupService {
    @Multipart
    @POST("groups/{group_no}/avatar")
    Observable<CommonResponse> uploadAvatar(@Path("group_no") String groupNo, @Part MultipartBody.Part file);

    /**
     * GroupModel's state and INVITE_PAGE arrive here and are sent as the status and limit query
     * parameters.
     */
    @GET("groups/{group_no}/invites")
    Observable<JSONObject> inviteCenter(@Path("group_no") String groupNo, @Query("status") int status,
                                        @Query("before") long before, @Query("limit") int limit);

    @POST("groups/{group_no}/invites/{invite_no}/decision")
    Observable<CommonResponse> decideInvite(@Path("group_no") String groupNo, @Path("invite_no") String inviteNo,
                                            @Body JSONObject body);

    @GET("groups/{group_no}/members")
    Observable<JSONArray> members(@Path("group_no") String groupNo);

    @GET("group/my")
    Observable<List<GroupEntity>> myGroups();
}
