/*
 * Retrofit declarations for message calls. Each is a POST with a JSON body returning an RxJava
 * Observable: archive history and pinned sync give typed results, the rest a CommonResponse.
 */
package com.chat.uikit.message;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.message.pinned.AsyncPinnedEntity;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The message paths of the API: archived history, pinned messages and read receipts.
 */
public interface MsgService {
    @POST("message/archive/history")
    Observable<ArchiveHistoryPage> archiveHistory(@Body JSONObject body);

    @POST("message/pinned/sync")
    Observable<AsyncPinnedEntity> asyncGroupPinnedMsg(@Body JSONObject body);

    @POST("message/pinned")
    Observable<CommonResponse> setOrUnsetMsg2Pinned(@Body JSONObject body);

    @POST("message/pinned/clear")
    Observable<CommonResponse> removeGroupAllPinnedMsgs(@Body JSONObject body);

    /**
     * MsgModel.readedMsgs calls this with channel_id, channel_type and message_ids in the body.
     */
    @POST("message/readed")
    Observable<CommonResponse> readedMsgs(@Body JSONObject body);
}
