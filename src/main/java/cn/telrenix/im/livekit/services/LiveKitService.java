/*
 * Declares the call API for Retrofit; each method maps to one HTTP request relative to the
 * client's base URL and returns an RxJava Observable of the parsed body. Room operations put the
 * room name into the path as room_name, while create, cancel, invite and diagnostics send a JSON
 * body. Only the pending call lookup is a GET.
 */
package cn.telrenix.im.livekit.services;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.entity.CommonResponse;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The call (RTC room) paths of the API. */
public interface LiveKitService {
    @POST("rtc/rooms")
    Observable<CreateRoomRes> createRoom(@Body JSONObject body);

    /**
     * The response holds the callee's token for the room.
     */
    @POST("rtc/rooms/{room_name}/accept")
    Observable<AcceptRes> accept(@Path("room_name") String roomName);

    @POST("rtc/rooms/{room_name}/refuse")
    Observable<CommonResponse> refuse(@Path("room_name") String roomName);

    /**
     * The body holds reason, joined and duration_ms as built by LiveKitModel.videoCallCancel.
     */
    @POST("rtc/rooms/{room_name}/cancel")
    Observable<CommonResponse> cancel(@Path("room_name") String roomName, @Body JSONObject body);

    @POST("rtc/rooms/{room_name}/invite")
    Observable<CommonResponse> invite(@Path("room_name") String roomName, @Body JSONObject body);

    /**
     * Takes no parameters; the server decides whose pending call to return.
     */
    @GET("rtc/pending_incoming_call")
    Observable<PendingIncomingCallRes> pendingIncomingCall();

    @POST("rtc/diagnostics")
    Observable<CommonResponse> diagnostic(@Body JSONObject body);
}
