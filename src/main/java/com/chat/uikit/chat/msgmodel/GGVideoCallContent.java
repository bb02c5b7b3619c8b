/*
 * Message content of type 9989 for call records, covering both one-to-one and group calls.
 * decodeMsg fills the fields from JSON, and encodeMsg writes the group fields plus the nested
 * channel and from records. A static set of room names is shared by every instance: decodeMsg adds
 * a room when it decodes an inactive group call, and getDisplayContent checks it. Because of this,
 * any message for that room shows as ended once such a message has been decoded in the process.
 * Parcel writing and reading follow the same field order.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.utils.DateUtils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GGVideoCallContent extends WKMessageContent {
    /**
     * Backed by a ConcurrentHashMap, so adds and lookups from different threads need no locking.
     */
    private static final Set<String> ENDED_GROUP_ROOMS = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public int call_type;
    public String from_uid;
    public int group_call;
    public boolean active;
    public String group_event;
    public String room_name;
    public String actor_uid;
    public CallingData channel;
    public CallingData from;

    /**
     * Null or empty room names are ignored, so they never count as ended.
     */
    public static void markGroupRoomEnded(String roomName) {
        if (roomName != null && !roomName.isEmpty()) ENDED_GROUP_ROOMS.add(roomName);
    }

    public static boolean isGroupRoomEnded(String roomName) {
        return roomName != null && !roomName.isEmpty() && ENDED_GROUP_ROOMS.contains(roomName);
    }

    public GGVideoCallContent() {
        type = 9989;
    }


    @Override
    public JSONObject encodeMsg() {
        JSONObject jsonObject = new JSONObject();
        try {
            // call_type, from_uid and actor_uid are not written by encodeMsg. channel and from go
            // under "content", where decodeMsg reads them.
            JSONObject contentObj = new JSONObject();
            if (channel != null) contentObj.put("channel", channel.toJson());
            if (from != null) contentObj.put("from", from.toJson());
            jsonObject.put("content", contentObj);
            jsonObject.put("group_call", group_call);
            jsonObject.put("active", active);
            jsonObject.put("group_event", group_event);
            jsonObject.put("room_name", room_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        try {
            if (jsonObject.has("content")) {
                JSONObject contentObj = jsonObject.optJSONObject("content");
                if (contentObj.has("channel")) {
                    JSONObject channelObj = contentObj.optJSONObject("channel");
                    if (channelObj != null)
                        channel = new CallingData(channelObj);
                }
                if (contentObj.has("from")) {
                    JSONObject fromObj = contentObj.optJSONObject("from");
                    if (fromObj != null)
                        from = new CallingData(fromObj);
                }
            }
            // call_type and from_uid are overwritten only when present, so a missing key keeps the
            // previous value. The group fields below fall back to 0, false or an empty string.
            if (jsonObject.has("call_type")) {
                call_type = jsonObject.getInt("call_type");
            }

            if (jsonObject.has("from_uid")) {
                from_uid = jsonObject.optString("from_uid");
            }
            group_call = jsonObject.optInt("group_call", 0);
            active = jsonObject.optBoolean("active", false);
            group_event = jsonObject.optString("group_event");
            room_name = jsonObject.optString("room_name");
            actor_uid = jsonObject.optString("actor_uid");
            // Marking the room here makes earlier, still-active messages for the same room display
            // as ended from now on.
            if (group_call == 1 && !active) markGroupRoomEnded(room_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the base class's own fields.
     */
    protected GGVideoCallContent(Parcel in) {
        super(in);
        try {
            channel = in.readParcelable(CallingData.class.getClassLoader());
            from = in.readParcelable(CallingData.class.getClassLoader());
            call_type = in.readInt();
            from_uid = in.readString();
            group_call = in.readInt();
            active = in.readByte() != 0;
            group_event = in.readString();
            room_name = in.readString();
            actor_uid = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        try {
            dest.writeParcelable(channel, flags);
            dest.writeParcelable(from, flags);
            dest.writeInt(call_type);
            dest.writeString(from_uid);
            dest.writeInt(group_call);
            dest.writeByte((byte) (active ? 1 : 0));
            dest.writeString(group_event);
            dest.writeString(room_name);
            dest.writeString(actor_uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDisplayContent() {
        if (group_call == 1) {
            if (!active || isGroupRoomEnded(room_name)) return "群语音已结束";
            return (from != null && from.msg != null) ? from.msg : "群语音";
        }
        if (from == null || channel == null) return "[未知]";
        UserInfoEntity userInfoEntity = WKConfig.getInstance().getUserInfo();
        String second1 = "00:00";
        if (from.uid != null && from.uid.equals(userInfoEntity.uid)) {
            if (from.second > 0) {
                second1 = DateUtils.formatDuration(from.second / 1000);
            }
            return from.msg + " " + second1;
        }

        if (channel.second > 0) {
            second1 = DateUtils.formatDuration(channel.second / 1000);
        }
        return channel.msg + " " + second1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GGVideoCallContent> CREATOR = new Parcelable.Creator<GGVideoCallContent>() {
        @Override
        public GGVideoCallContent createFromParcel(Parcel in) {
            return new GGVideoCallContent(in);
        }

        @Override
        public GGVideoCallContent[] newArray(int size) {
            return new GGVideoCallContent[size];
        }
    };

}
