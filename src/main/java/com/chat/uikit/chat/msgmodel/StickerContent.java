/*
 * The sticker message's five fields travel three ways: copied from a Sticker, written to and read
 * from JSON by encodeMsg and decodeMsg for the message payload, and written to and read from a
 * Parcel. The JSON keys on the two sides, and the Parcel order on the two sides, must stay alike
 * or a field is lost.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.chat.uikit.chat.sticker.entity.Sticker;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情消息: a sticker tapped in the keyboard, with what its Sticker holds.
 */
public class StickerContent extends WKMessageContent {

    public String path;
    public int width;
    public int height;
    public String category;
    public String format;

    /**
     * Message type id 12 identifies this content.
     */
    public StickerContent() {
        // StickerProvider returns the same 12 as its item view type.
        type = 12;
    }

    public StickerContent(Sticker sticker) {
        this();
        path = sticker.path;
        width = sticker.width;
        height = sticker.height;
        category = sticker.category;
        format = sticker.format;
    }

    @Override
    public JSONObject encodeMsg() {
        JSONObject jsonObject = new JSONObject();
        try {
            // decodeMsg reads these same keys; renaming one on only one side loses that field.
            jsonObject.put("path", path);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("category", category);
            jsonObject.put("format", format);
        } catch (JSONException e) {
            // On failure the object is still returned, holding the keys put before the error.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // optString gives "" and optInt 0 for a missing key, so absent fields decode as empty
        // strings and zero sizes, not null.
        path = jsonObject.optString("path");
        width = jsonObject.optInt("width");
        height = jsonObject.optInt("height");
        category = jsonObject.optString("category");
        format = jsonObject.optString("format");
        return this;
    }

    protected StickerContent(Parcel in) {
        // Reads follow the order of writeToParcel, after the superclass's own part.
        super(in);
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        category = in.readString();
        format = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(category);
        dest.writeString(format);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StickerContent> CREATOR = new Parcelable.Creator<StickerContent>() {
        @Override
        public StickerContent createFromParcel(Parcel in) {
            return new StickerContent(in);
        }

        @Override
        public StickerContent[] newArray(int size) {
            return new StickerContent[size];
        }
    };

    @Override
    public String getDisplayContent() {
        // The preview text, which ChatConversationAdapter shows through getDisplayContent.
        return "[表情]";
    }
}
