// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xinbida.wukongim.entity.WKMentionInfo;

import org.json.JSONObject;

/** Base of every message content; subclasses set type and override encodeMsg/decodeMsg. */
public class WKMessageContent implements Parcelable {
    /** Content type, written as "type" in the payload. */
    public int type;
    public int mentionAll;
    public WKMentionInfo mentionInfo;

    public WKMessageContent() {
    }

    protected WKMessageContent(Parcel in) {
        type = in.readInt();
        mentionAll = in.readInt();
        java.util.ArrayList<String> uids = in.createStringArrayList();
        if (uids != null) {
            mentionInfo = new WKMentionInfo();
            mentionInfo.uids = uids;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(mentionAll);
        dest.writeStringList(mentionInfo == null ? null : mentionInfo.uids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The content's own fields as JSON (the message manager adds "type"). */
    public JSONObject encodeMsg() {
        return new JSONObject();
    }

    /** Reads the content's fields from a payload; returns this. */
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        return this;
    }

    /** Short text shown for this content, e.g. in the conversation list. */
    public String getDisplayContent() {
        return "";
    }

    /** Text that a search matches against. */
    public String getSearchableWord() {
        return getDisplayContent();
    }
}
