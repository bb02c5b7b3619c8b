/*
 * Message content of type 1014 saying that a member took a screenshot in the chat. It carries the
 * sender's uid and name through JSON and Parcel, and displays the name followed by the screenshot
 * notice.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截屏消息
 */
public class ScreenShotContent extends WKMessageContent {

    public String from_uid;
    public String from_name;

    public ScreenShotContent() {
        type = 1014;
    }

    @Override
    public JSONObject encodeMsg() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_uid", from_uid);
            jsonObject.put("from_name", from_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // optString yields an empty string for a missing key, so a decoded message without
        // from_name displays just the notice text.
        from_uid = jsonObject.optString("from_uid");
        from_name = jsonObject.optString("from_name");
        return this;
    }

    /**
     * The read order matches writeToParcel: the base fields, then from_uid, then from_name.
     */
    protected ScreenShotContent(Parcel in) {
        super(in);
        from_uid = in.readString();
        from_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(from_uid);
        dest.writeString(from_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScreenShotContent> CREATOR = new Parcelable.Creator<ScreenShotContent>() {
        @Override
        public ScreenShotContent createFromParcel(Parcel in) {
            return new ScreenShotContent(in);
        }

        @Override
        public ScreenShotContent[] newArray(int size) {
            return new ScreenShotContent[size];
        }
    };

    @Override
    public String getDisplayContent() {
        return from_name + "在聊天中截屏了";
    }
}
