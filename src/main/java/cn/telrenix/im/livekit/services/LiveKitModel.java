/*
 * Sends the call requests over the paths in LiveKitService through WKBaseModel.request, each with
 * its own JSON body or path parameter. createRoom and videoCallAccept turn the typed result into
 * one callback: code 200 with the response on success, or the failure code and message with a null
 * response, so callers test the response for null. The other methods pass the caller's listener
 * straight through, except reportCallDiagnostic, which ignores the outcome. One shared instance
 * serves the whole app.
 */
package cn.telrenix.im.livekit.services;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;

import java.util.ArrayList;

/** The call requests: rooms (create, accept, refuse, cancel, invite), the pending call and diagnostics. */
public class LiveKitModel extends WKBaseModel {
    /**
     * The holder class loads only on the first getInstance call, and JVM class initialisation
     * makes that single instance thread-safe.
     */
    private static final class Binder {
        static final LiveKitModel MODEL = new LiveKitModel();
    }

    public static LiveKitModel getInstance() {
        return Binder.MODEL;
    }

    public interface iRoomCreateListener {
        void onResult(int code, String msg, CreateRoomRes res);
    }

    public interface iRoomAcceptListener {
        void onResult(int code, String msg, AcceptRes res);
    }

    /**
     * The body carries the channel, the call type and the uids to ring; the server's answer
     * supplies the room name and the caller's token.
     */
    public void createRoom(String channelId, byte channelType, int callType, ArrayList<String> uids, iRoomCreateListener listener) {
        JSONObject body = new JSONObject();
        body.put("channel_id", channelId);
        body.put("channel_type", channelType);
        body.put("call_type", callType);
        body.put("uids", uids);
        request(createService(LiveKitService.class).createRoom(body), new IRequestResultListener<CreateRoomRes>() {
            @Override
            public void onSuccess(CreateRoomRes result) {
                // Success always reports 200 with an empty message, whatever the HTTP status was.
                listener.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                // A null response marks failure for callers such as LiveKitPresenter.
                listener.onResult(code, msg, null);
            }
        });
    }

    public void videoCallAccept(String roomName, iRoomAcceptListener listener) {
        request(createService(LiveKitService.class).accept(roomName), new IRequestResultListener<AcceptRes>() {
            @Override
            public void onSuccess(AcceptRes result) {
                listener.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onResult(code, msg, null);
            }
        });
    }

    public void videoCallRefuse(String roomName, IRequestResultListener<CommonResponse> listener) {
        request(createService(LiveKitService.class).refuse(roomName), listener);
    }

    public void videoCallCancel(String roomName, IRequestResultListener<CommonResponse> listener) {
        // The short form reports no reason, not joined and a duration of 0.
        videoCallCancel(roomName, "", false, 0, listener);
    }

    /** Ends the call for everyone; joined and the talk time in ms say whether it was answered. */
    public void videoCallCancel(String roomName, String reason, boolean joined, long durationMs, IRequestResultListener<CommonResponse> listener) {
        JSONObject body = new JSONObject();
        body.put("reason", reason);
        body.put("joined", joined);
        body.put("duration_ms", durationMs);
        request(createService(LiveKitService.class).cancel(roomName, body), listener);
    }

    /**
     * Only the uids go in the body; the room is named in the path.
     */
    public void inviteGroupMembers(String roomName, ArrayList<String> uids, IRequestResultListener<CommonResponse> listener) {
        JSONObject body = new JSONObject();
        body.put("uids", uids);
        request(createService(LiveKitService.class).invite(roomName, body), listener);
    }

    /**
     * The response's room_name is empty when no call is ringing.
     */
    public void getPendingIncomingCall(IRequestResultListener<PendingIncomingCallRes> listener) {
        request(createService(LiveKitService.class).pendingIncomingCall(), listener);
    }

    /** Sends one call diagnostic; its answer is not needed. */
    public void reportCallDiagnostic(JSONObject payload) {
        // Both callbacks are empty, so neither a success nor a failure reaches the caller.
        request(createService(LiveKitService.class).diagnostic(payload), new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }
}
