package cn.telrenix.im.livekit;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import cn.telrenix.im.livekit.services.LiveKitModel;
import cn.telrenix.im.livekit.services.PendingIncomingCallRes;

import com.chat.base.endpoint.EndpointHandler;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.CreateVideoCallMenu;
import com.chat.base.live.LiveCallRinging;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.base.teemode.TeenModeManager;
import com.chat.base.utils.ActManagerUtils;
import com.chat.base.utils.WKToastUtils;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKCMD;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.interfaces.ICMDListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GGVideoApplication {
    public WeakReference<Context> mContext;
    // 音频播放器
    private MediaPlayer player = null;
    private final Handler incomingCallHandler = new Handler(Looper.getMainLooper());
    private Runnable backgroundIncomingTimeout;
    private JSONObject pendingIncomingCall;
    private boolean lifecycleObserverRegistered;
    private String lastRecoveredRoomName = "";
    private long lastRecoveredAt;
    private boolean pendingRecoveryInFlight;
    private long pendingRecoveryGeneration;

    private static class VideoApplicationBinder {
        static final GGVideoApplication Video = new GGVideoApplication();
    }

    private GGVideoApplication() {
    }

    public static GGVideoApplication getInstance() {
        return VideoApplicationBinder.Video;
    }

    public void init(Context appContext) {
        this.mContext = new WeakReference<>(appContext);
        LiveKitManagerV2.Companion.getInstance().init(appContext);
        registerIncomingRecoveryObserver();
        // 连接状态为 6 时补拉待接来电
        WKIM.getInstance().getConnectionManager().addOnConnectionStatusListener("rtc_pending_recovery", (status, reason) -> {
            // Connection status 6 triggers a fresh recovery, so calls whose invite CMD was missed
            // while offline are pulled from the server.
            if (status == 6) {
                incomingCallHandler.post(() -> recoverPendingIncomingCall("im_reconnected"));
            }
        });
        WKIM.getInstance().getCMDManager().addCmdListener(VideoCallConstants.CMD_ROOM_CREATE, cmd -> {
            if (cmd == null || !VideoCallConstants.CMD_ROOM_CREATE.equals(cmd.cmdKey) || cmd.paramJsonObject == null) {
                return;
            }
            JSONObject p = cmd.paramJsonObject;
            try {
                EndpointManager.getInstance().invoke("live_video_accepting", incomingCallData(p.optString("room_name"), p.optInt("call_type"),
                        p.optInt("channel_type"), p.optString("from"), p.optString("channel_id"), p.optLong("end_time")));
            } catch (JSONException ignored) {
            }
        });
        WKIM.getInstance().getCMDManager().addCmdListener("room.invoke.cancel", new ICMDListener() {
            @Override
            public void onMsg(WKCMD cmd) {
                if (cmd == null || !cmd.cmdKey.equals("room.invoke.cancel")) {
                    return;
                }
                String roomName = cmd.paramJsonObject == null ? "" : cmd.paramJsonObject.optString("room_name");
                if (TextUtils.isEmpty(roomName)) {
                    return;
                }
                // Cancelling a call first stops the background timeout and invalidates any
                // recovery response still in flight. Otherwise a late response could reopen the
                // call that was just cancelled.
                cancelBackgroundIncomingTimeout();
                pendingRecoveryGeneration++;
                pendingRecoveryInFlight = false;
                clearPendingIncomingCall(roomName);
                // The ended event fires for every non-group channel, and for a group only when
                // room_ended is true. A single member leaving a group room does not end it for
                // everyone else.
                if (cmd.paramJsonObject == null || cmd.paramJsonObject.optInt("channel_type") != 2
                        || cmd.paramJsonObject.optBoolean("room_ended", false)) {
                    EndpointManager.getInstance().invoke("group_voice_room_ended", roomName);
                }
                LiveKitManagerV2 liveKitManager = LiveKitManagerV2.Companion.getInstance();
                // If the user is in a different room, the cancel only clears pending state. It
                // must not tear down the active call or close its screens.
                if (liveKitManager.getRoom() != null && !TextUtils.isEmpty(roomName) && !roomName.equals(liveKitManager.roomName)) {
                    return;
                }
                EndpointManager.getInstance().invoke("cancel_rtc_notification", roomName);
                Context context = mContext.get();
                if (context != null) {
                    liveKitManager.exitCalling(context);
                }
                ActManagerUtils.getInstance().finishActivities(
                        LiveVideoCallingActivity.class,
                        LiveVideoReceivingActivity.class,
                        GroupVoiceMeetingActivity.class
                );
            }
        });
        WKIM.getInstance().getCMDManager().addCmdListener("room.invoke.accepted", new ICMDListener() {
            @Override
            public void onMsg(WKCMD cmd) {
                if (cmd == null || !"room.invoke.accepted".equals(cmd.cmdKey)) {
                    return;
                }
                if (cmd.paramJsonObject == null) {
                    return;
                }
                LiveKitManagerV2 liveKitManager = LiveKitManagerV2.Companion.getInstance();
                String roomName = cmd.paramJsonObject.optString("room_name");
                // The peer-accepted flag is only set when the CMD names the room this client
                // created as caller. Stray accepts for other rooms are ignored.
                if (liveKitManager.getRoomConfig() == null || TextUtils.isEmpty(roomName)
                        || !roomName.equals(liveKitManager.getRoomConfig().room_name)) {
                    return;
                }
                liveKitManager.setPeerAccepted(true);
                EndpointManager.getInstance().invoke("live_video_peer_accepted", roomName);
            }
        });
        EndpointManager.getInstance().setMethod("cancel_incoming_call_timeout", param -> {
            cancelBackgroundIncomingTimeout();
            pendingIncomingCall = null;
            pendingRecoveryGeneration++;
            pendingRecoveryInFlight = false;
            return null;
        });
        EndpointManager.getInstance().setMethod("recover_pending_incoming_call", param -> {
            incomingCallHandler.post(() -> recoverPendingIncomingCall("expired_im_cmd"));
            return true;
        });
        // The maximum number of participants for an RTC call is fixed at 8.
        EndpointManager.getInstance().setMethod("rtc_max_number", param -> 8);
        EndpointManager.getInstance().setMethod("create_video_call", param -> {
            // This returns false when teen mode blocks the call. It returns true only after the
            // room-create request is sent; success or failure arrives later through menu.onSuccess
            // or menu.onFailure.
            if (blockedByTeenMode(teenModeCallLabel())) return false;
            if (!(param instanceof CreateVideoCallMenu)) {
                WKToastUtils.getInstance().showToast("请至少选择一名群成员");
                return false;
            }
            CreateVideoCallMenu menu = (CreateVideoCallMenu) param;
            if (menu.WKChannels == null || menu.WKChannels.isEmpty()) {
                WKToastUtils.getInstance().showToast("请至少选择一名群成员");
                return false;
            }
            ArrayList<String> uids = new ArrayList<>();
            // Null entries and entries with an empty channelID are skipped, so the invite list may
            // end up empty even when WKChannels is not.
            for (WKChannel c : menu.WKChannels) {
                if (c != null && !TextUtils.isEmpty(c.channelID)) {
                    uids.add(c.channelID);
                }
            }
            WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(menu.channelID, menu.channelType);
            String groupName = channel == null || TextUtils.isEmpty(channel.channelName) ? "群语音" : channel.channelName;
            LiveKitModel.getInstance().createRoom(menu.channelID, menu.channelType, menu.callType, uids, (code, msg, data) -> {
                if (data == null || TextUtils.isEmpty(data.token) || TextUtils.isEmpty(data.room_name)) {
                    WKToastUtils.getInstance().showToast(TextUtils.isEmpty(msg) ? "创建群语音失败" : msg);
                    if (menu.onFailure != null) menu.onFailure.run();
                    return;
                }
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("channelId", menu.channelID);
                    dataJson.put("channelName", groupName);
                    dataJson.put("channelType", menu.channelType);
                    dataJson.put("callType", menu.callType);
                    dataJson.put("inviteUIDs", new JSONArray(uids));
                    dataJson.put("roomName", data.room_name);
                    dataJson.put("roomToken", data.token);
                    Object opened = EndpointManager.getInstance().invoke("live_video_calling", dataJson);
                    if (Boolean.TRUE.equals(opened)) {
                        if (menu.onSuccess != null) menu.onSuccess.run();
                    } else {
                        // If the call screen could not be opened, the room that was just created
                        // is cancelled on the server. This keeps invitees from being left ringing
                        // for a call nobody hosts. The result of that request is ignored.
                        LiveKitModel.getInstance().videoCallCancel(data.room_name, new IRequestResultListener<CommonResponse>() {
                            @Override public void onSuccess(CommonResponse result) {}
                            @Override public void onFail(int code, String msg) {}
                        });
                        WKToastUtils.getInstance().showToast("无法打开群语音，请稍后重试");
                        if (menu.onFailure != null) menu.onFailure.run();
                    }
                } catch (Exception e) {
                    WKToastUtils.getInstance().showToast("无法打开群语音，请稍后重试");
                    if (menu.onFailure != null) menu.onFailure.run();
                }
            });
            return true;
        });
        EndpointManager.getInstance().setMethod("invite_group_voice_members", param -> {
            if (!(param instanceof CreateVideoCallMenu)) {
                return null;
            }
            CreateVideoCallMenu menu = (CreateVideoCallMenu) param;
            if (TextUtils.isEmpty(menu.roomName) || menu.WKChannels == null) {
                return null;
            }
            ArrayList<String> uids = new ArrayList<>();
            for (WKChannel c : menu.WKChannels) {
                if (c != null && !TextUtils.isEmpty(c.channelID)) uids.add(c.channelID);
            }
            LiveKitModel.getInstance().inviteGroupMembers(menu.roomName, uids, new IRequestResultListener<CommonResponse>() {
                @Override
                public void onSuccess(CommonResponse result) {
                    EndpointManager.getInstance().invoke("group_voice_invites_updated", uids);
                    if (menu.onSuccess != null) menu.onSuccess.run();
                }

                @Override
                public void onFail(int code, String msg) {
                    WKToastUtils.getInstance().showToast(TextUtils.isEmpty(msg) ? "邀请失败" : msg);
                    if (menu.onFailure != null) menu.onFailure.run();
                }
            });
            return true;
        });
        EndpointManager.getInstance().setMethod("join_group_voice", param -> {
            if (!(param instanceof JSONObject)) return null;
            JSONObject data = (JSONObject) param;
            if (blockedByTeenMode(teenModeCallLabel())) return false;
            Context context = mContext.get();
            // A join needs both a live context and a non-empty roomName. It returns null rather
            // than false when either is missing.
            if (context == null || TextUtils.isEmpty(data.optString("roomName"))) return null;
            Intent intent = new Intent(context, GroupVoiceMeetingActivity.class);
            intent.putExtra("roomName", data.optString("roomName"));
            intent.putExtra("channelId", data.optString("channelId"));
            intent.putExtra("channelName", data.optString("channelName", "群语音"));
            // The channel type defaults to 2 (group) when it is absent, since this path only joins
            // group voice rooms.
            intent.putExtra("channelType", (byte) data.optInt("channelType", 2));
            intent.putExtra("callType", 2);
            intent.putExtra("isHost", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            return true;
        });

        EndpointManager.getInstance().setMethod("live_video_calling", new EndpointHandler() {
            @Override
            public Object invoke(Object parameter) {
                if (blockedByTeenMode(teenModeCallLabel())) return false;
                Activity activity = ActManagerUtils.getInstance().getCurrentActivity();
                // This never starts a second call screen while one is in front.
                if (activity != null && (activity.getClass() == LiveVideoReceivingActivity.class
                        || activity.getClass() == LiveVideoCallingActivity.class
                        || activity.getClass() == GroupVoiceMeetingActivity.class)) {
                    return false;
                }
                if (parameter != null) {
                    // The parameter must be a JSONObject. Any other type throws
                    // ClassCastException, which the catch below turns into a false return.
                    JSONObject jsonObject = (JSONObject) parameter;
                    try {
                        String channelID = jsonObject.getString("channelId");
                        String channelName = jsonObject.optString("channelName", channelID);
                        byte channelType = (byte) jsonObject.getInt("channelType");
                        int callType = jsonObject.getInt("callType");
                        // 群语音邀请成员
                        ArrayList<String> inviteUIDs = new ArrayList<>();
                        if (jsonObject.has("inviteUIDs")) {
                            Object uids = jsonObject.opt("inviteUIDs");
                            if (uids instanceof JSONArray) {
                                JSONArray array = (JSONArray) uids;
                                for (int i = 0; i < array.length(); i++) {
                                    String uid = array.optString(i);
                                    if (!TextUtils.isEmpty(uid)) {
                                        inviteUIDs.add(uid);
                                    }
                                }
                            } else if (uids instanceof Collection) {
                                for (Object value : (Collection<?>) uids) {
                                    if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
                                        inviteUIDs.add(String.valueOf(value));
                                    }
                                }
                            }
                        }
                        Intent intent = new Intent();
                        intent.putExtra("channelId", channelID);
                        intent.putExtra("channelName", channelName);
                        intent.putExtra("channelType", channelType);
                        intent.putExtra("callType", callType);
                        intent.putStringArrayListExtra("inviteUIDs", inviteUIDs);
                        intent.putExtra("roomName", jsonObject.optString("roomName"));
                        intent.putExtra("roomToken", jsonObject.optString("roomToken"));
                        // 安全地获取 mContext
                        Context context = mContext.get();
                        if (context == null) {
                            return false;
                        }
                        // 群聊且为群语音通话
                        if (channelType == 2 && callType == 2) {
                            // 发起群语音
                            intent.putExtra("isHost", true);
                            intent.setClass(context, GroupVoiceMeetingActivity.class);
                        } else if (LiveKitManagerV2.Companion.getInstance().getRoom() != null) {
                            if (LiveKitManagerV2.Companion.getInstance().getRoomConfig() != null) {
                                // 主叫
                                intent.setClass(context, LiveVideoCallingActivity.class);
                            }
                            if (LiveKitManagerV2.Companion.getInstance().getAcceptConfig() != null) {
                                // 被叫
                                intent.setClass(context, LiveVideoReceivingActivity.class);
                            }
                            if (LiveKitManagerV2.Companion.getInstance().getRoomConfig() == null
                                    && LiveKitManagerV2.Companion.getInstance().getAcceptConfig() == null
                                    && !TextUtils.isEmpty(LiveKitManagerV2.Companion.getInstance().roomName)) {
                                // 重新被叫
                                intent.setClass(context, LiveVideoReceivingActivity.class);
                                LiveKitManagerV2.Companion.getInstance().dismissNotify();
                            }
                            // This is reached only when a room already exists. It is called after
                            // the target screen is chosen.
                            LiveKitManagerV2.Companion.getInstance().amplify();
                        } else {
                            intent.setClass(context, LiveVideoCallingActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.top_in, R.anim.fade_out).toBundle());
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        EndpointManager.getInstance().setMethod("live_video_accepting", new EndpointHandler() {
            @Override
            public Object invoke(Object o) {
                if (o != null) {
                    JSONObject jsonObject = (JSONObject) o;
                    try {
                        String roomName = jsonObject.getString("roomName");
                        // In teen mode an incoming call is refused on the server right away, and
                        // no call state is stored.
                        if (TeenModeManager.getInstance().isEnabled()) {
                            refuseTeenModeIncomingCall(roomName);
                            return null;
                        }
                        String channelName = jsonObject.getString("channelName");
                        String channelId = jsonObject.getString("channelId");
                        byte channelType = (byte) jsonObject.getInt("channelType");
                        int callType = jsonObject.getInt("callType");
                        // The call is remembered before any branching, so background or dialog
                        // paths can still recover it or clear it on cancel.
                        rememberPendingIncomingCall(jsonObject);

                        // 群语音
                        if (channelType == 2) {
                            Activity activity = ActManagerUtils.getInstance().getCurrentActivity();
                            if (activity != null && !activity.isFinishing()) {
                                activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                                        .setTitle(channelName)
                                        .setMessage("邀请你加入群语音")
                                        .setNegativeButton("拒绝", (dialog, which) ->
                                                LiveKitModel.getInstance().videoCallRefuse(roomName, new IRequestResultListener<CommonResponse>() {
                                                    @Override
                                                    public void onSuccess(CommonResponse result) {
                                                        EndpointManager.getInstance().invoke("cancel_rtc_notification", roomName);
                                                    }

                                                    @Override
                                                    public void onFail(int code, String msg) {
                                                    }
                                                }))
                                        .setPositiveButton("加入", (dialog, which) -> {
                                            try {
                                                JSONObject data = new JSONObject();
                                                data.put("roomName", roomName);
                                                data.put("channelId", channelId);
                                                data.put("channelName", channelName);
                                                data.put("channelType", channelType);
                                                EndpointManager.getInstance().invoke("cancel_rtc_notification", roomName);
                                                EndpointManager.getInstance().invoke("join_group_voice", data);
                                            } catch (Exception ignored) {
                                            }
                                        })
                                        .show());
                            }
                            return null;
                        }

                        // The return value is unused.
                        ActManagerUtils.getInstance().getCurrentActivity();
                        if (callScreenIsActive()) {
                            return null;
                        }
                        // In the background no screen is started. The call stays pending and is
                        // auto-refused after 60 s unless foreground recovery opens it first.
                        if (!ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            scheduleBackgroundIncomingTimeout(roomName);
                            return null;
                        }
                        cancelBackgroundIncomingTimeout();
                        // Once the receiving screen opens in the foreground, the pending copy is
                        // dropped so that recovery does not open it a second time.
                        clearPendingIncomingCall(roomName);
                        // The ringtone is skipped while a room already exists, so it does not play
                        // over an active call.
                        if (LiveKitManagerV2.Companion.getInstance().getRoom() == null) {
                            playRinging();
                        }
                        // The context is not null-checked here. A cleared reference fails in
                        // startActivity, and the catch swallows that failure.
                        Context context = mContext.get();
                        Intent intent = new Intent();
                        intent.putExtra("channelId", channelId);
                        intent.putExtra("channelName", channelName);
                        intent.putExtra("channelType", channelType);
                        intent.putExtra("callType", callType);
                        intent.putExtra("roomName", roomName);
                        intent.setClass(context, LiveVideoReceivingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.top_in, R.anim.fade_out).toBundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    private void registerIncomingRecoveryObserver() {
        // This guard makes repeated init calls add only one process lifecycle observer.
        if (lifecycleObserverRegistered) return;
        lifecycleObserverRegistered = true;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                // The 150 ms delay lets the foreground activity settle before recovery runs. That
                // way callScreenIsActive sees the real current activity.
                incomingCallHandler.postDelayed(() -> recoverPendingIncomingCall("process_foreground"), 150L);
            }
        });
    }

    private void rememberPendingIncomingCall(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            // The data is deep-copied through a JSON round trip, so later changes to the caller's
            // object do not change the stored call. If parsing fails, the original object is kept.
            pendingIncomingCall = new JSONObject(data.toString());
        } catch (Exception ignored) {
            pendingIncomingCall = data;
        }
    }

    private void clearPendingIncomingCall(String roomName) {
        JSONObject pending = pendingIncomingCall;
        if (pending == null) {
            return;
        }
        // Both "roomName" and the server-style "room_name" keys are accepted.
        String pendingRoomName = pending.optString("roomName", pending.optString("room_name", ""));
        // An empty roomName clears whatever call is pending.
        if (TextUtils.isEmpty(roomName) || roomName.equals(pendingRoomName)) {
            pendingIncomingCall = null;
        }
    }

    private boolean callScreenIsActive() {
        Activity currentActivity = ActManagerUtils.getInstance().getCurrentActivity();
        return currentActivity != null && (currentActivity.getClass() == LiveVideoReceivingActivity.class
                || currentActivity.getClass() == LiveVideoCallingActivity.class
                || currentActivity.getClass() == GroupVoiceMeetingActivity.class);
    }

    /**
     * Recovers a pending incoming call from the server. It bails out while the app is in the
     * background, while a call screen is already showing, or while a request is already in flight.
     * This keeps one server query alive at a time and never opens a call UI over another.
     */
    private void recoverPendingIncomingCall(String reason) {
        if (!ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || callScreenIsActive() || pendingRecoveryInFlight) {
            return;
        }
        pendingRecoveryInFlight = true;
        // The generation is captured before the request goes out. The cancel CMD and
        // "cancel_incoming_call_timeout" both bump pendingRecoveryGeneration, so a response that
        // arrives after a cancel is dropped instead of reopening a call that was already ended.
        long recoveryGeneration = pendingRecoveryGeneration;
        LiveKitModel.getInstance().getPendingIncomingCall(new IRequestResultListener<PendingIncomingCallRes>() {
            @Override
            public void onSuccess(PendingIncomingCallRes result) {
                // The callback is posted to the main looper, so all reads and writes of the
                // recovery fields happen on one thread.
                incomingCallHandler.post(() -> {
                    // A stale generation returns without clearing pendingRecoveryInFlight. Whoever
                    // bumped the generation has already reset that flag, so clearing it here would
                    // undo nothing useful.
                    if (!PendingIncomingCallGuard.isCurrentGeneration(recoveryGeneration, pendingRecoveryGeneration)) {
                        return;
                    }
                    pendingRecoveryInFlight = false;
                    if (result == null || TextUtils.isEmpty(result.room_name) || callScreenIsActive()) {
                        return;
                    }
                    try {
                        JSONObject data = incomingCallData(result.room_name, result.call_type, result.channel_type, result.from, result.channel_id, result.end_time);
                        // The recovered data is stored before it is opened, so a cancel CMD for
                        // this room can still clear it through clearPendingIncomingCall.
                        rememberPendingIncomingCall(data);
                        openRecoveredIncomingCall(data);
                    } catch (Exception ignored) {
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                incomingCallHandler.post(() -> {
                    if (!PendingIncomingCallGuard.isCurrentGeneration(recoveryGeneration, pendingRecoveryGeneration)) {
                        return;
                    }
                    pendingRecoveryInFlight = false;
                });
            }
        });
    }

    private JSONObject incomingCallData(String roomName, int callType, int serverChannelType, String from, String serverChannelId, long endTime) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("roomName", roomName);
        data.put("callType", callType);
        // The server may send a channel_type of zero or less. That case is treated
        // as a one-to-one call (1), so the call is not taken for group voice (2)
        // and shown as the group join dialog.
        byte channelType = (byte) (serverChannelType <= 0 ? 1 : serverChannelType);
        data.put("channelType", channelType);
        // The caller uid ("from") is preferred over channel_id for the displayed
        // channel. channel_id is only the fallback when "from" is empty.
        String channelId = TextUtils.isEmpty(from) ? serverChannelId : from;
        data.put("channelId", channelId);
        data.put("channelName", incomingDisplayName(channelId, channelType));
        data.put("endTime", endTime);
        return data;
    }

    private String incomingDisplayName(String channelId, byte channelType) {
        if (TextUtils.isEmpty(channelId)) return "新来电";
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(channelId, channelType);
        if (channel == null) return channelId;
        if (!TextUtils.isEmpty(channel.channelRemark)) return channel.channelRemark;
        return TextUtils.isEmpty(channel.channelName) ? channelId : channel.channelName;
    }

    private void openRecoveredIncomingCall(JSONObject data) {
        if (data == null || callScreenIsActive()) return;
        String roomName = data.optString("roomName", data.optString("room_name", ""));
        long now = System.currentTimeMillis();
        // PendingIncomingCallGuard gets the last room name and time it opened. Several triggers
        // (foreground, reconnect, expired CMD) can fire close together for the same call, and this
        // keeps that call from being opened twice.
        if (!PendingIncomingCallGuard.shouldOpen(roomName, now, lastRecoveredRoomName, lastRecoveredAt)) {
            return;
        }
        lastRecoveredRoomName = roomName;
        lastRecoveredAt = now;
        // The recovered call goes through the same "live_video_accepting" path as a live CMD, so
        // teen mode, group dialogs and background scheduling apply the same way.
        EndpointManager.getInstance().invoke("live_video_accepting", data);
    }

    private boolean blockedByTeenMode(String action) {
        if (!TeenModeManager.getInstance().isEnabled()) return false;
        Context context = mContext.get();
        if (context != null) {
            WKToastUtils.getInstance().showToastNormal(context.getString(com.chat.base.R.string.teen_mode_blocked_message, action));
        }
        return true;
    }

    private String teenModeCallLabel() {
        Context context = mContext.get();
        return context == null ? "" : context.getString(com.chat.base.R.string.teen_mode_action_call);
    }

    private void refuseTeenModeIncomingCall(String roomName) {
        cancelBackgroundIncomingTimeout();
        stopRinging();
        EndpointManager.getInstance().invoke("cancel_rtc_notification", null);
        LiveKitModel.getInstance().videoCallRefuse(roomName, new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        Context context = mContext.get();
        if (context != null) {
            WKToastUtils.getInstance().showToastNormal(context.getString(
                    com.chat.base.R.string.teen_mode_blocked_message,
                    context.getString(com.chat.base.R.string.teen_mode_action_receive_call)
            ));
        }
    }

    private void scheduleBackgroundIncomingTimeout(String roomName) {
        // Only one timeout exists at a time; scheduling again replaces the earlier one. An empty
        // roomName just cancels the timeout.
        cancelBackgroundIncomingTimeout();
        if (TextUtils.isEmpty(roomName)) return;
        // When it fires, the timeout clears its own field first, so a later cancel does not try to
        // remove a Runnable that has already run.
        backgroundIncomingTimeout = () -> {
            backgroundIncomingTimeout = null;
            clearPendingIncomingCall(roomName);
            stopRinging();
            EndpointManager.getInstance().invoke("cancel_rtc_notification", roomName);
            LiveKitModel.getInstance().videoCallRefuse(roomName, new IRequestResultListener<CommonResponse>() {
                @Override
                public void onSuccess(CommonResponse result) {
                }

                @Override
                public void onFail(int code, String msg) {
                }
            });
        };
        // A background call rings for at most 60 000 ms (60 s) before it is refused on the server.
        incomingCallHandler.postDelayed(backgroundIncomingTimeout, 60_000);
    }

    private void cancelBackgroundIncomingTimeout() {
        if (backgroundIncomingTimeout == null) return;
        incomingCallHandler.removeCallbacks(backgroundIncomingTimeout);
        backgroundIncomingTimeout = null;
    }

    /**
     * 播放铃声
     */
    public synchronized void playRinging() {
        // If a player already exists, the call returns at once, so repeated invites never stack
        // ringtones.
        if (player != null) return;
        if (mContext.get() == null) return;
        // The ringing flag is set before setup, and any IOException or RuntimeException resets it
        // and releases the half-built player.
        LiveCallRinging.setActive(true);

        try {
            player = new MediaPlayer();
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .build();
            player.setAudioAttributes(attributes);
            AssetFileDescriptor assetFileDescriptor = mContext.get().getResources().openRawResourceFd(R.raw.ringing);
            player.setDataSource(assetFileDescriptor);
            player.setLooping(true);
            player.setVolume(1, 1);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            LiveCallRinging.setActive(false);
            if (player != null) {
                try {
                    player.release();
                } catch (RuntimeException ignored) {
                }
                player = null;
            }
            e.printStackTrace();
        }
    }

    /**
     * stopRinging always leaves player null and the ringing flag false, even when stop or release
     * throws, so a later playRinging can start cleanly.
     */
    public synchronized void stopRinging() {
        try {
            // stop() throws IllegalStateException on a player that is not prepared, so the catch
            // below still releases it.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            try {
                if (player != null) {
                    player.release();
                    player = null;
                }
            } catch (Exception ignored) {
                player = null;
            }
        } finally {
            LiveCallRinging.setActive(false);
        }
    }

    /**
     * The keyboard is hidden through the focused view, or through the decor view when nothing has
     * focus, since hideSoftInputFromWindow needs a window token.
     */
    public static void hideKeyBoard(Activity context) {
        if (context == null) return;
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View view = context.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            View decorView = null;
            if (context.getWindow() != null)
                decorView = context.getWindow().getDecorView();
            if (decorView != null) {
                decorView.clearFocus();
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        }
    }

    private static final String CHANNEL_ID_DAILY = "video_call_channel_id";
    private static final int NOTIFY_ID_DAILY = 131104;
}
