/*
 * Chat message content for a crystal gift, using message type 9. encodeMsg writes each value under
 * its own key and again under envelope_, red_pack_ and other alias keys. decodeMsg reads a nested
 * content object, preferring envelope keys, then gift keys, then red_pack keys. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, after the
 * superclass state.
 */
package cn.telrenix.im.crystalgift.msgModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息模型，自己的消息模型都需要继承WKMessageContent
 */
public class CrystalGiftContent extends WKMessageContent {
    /**
     * Drives isBrickCompatible. decodeMsg overwrites the constructor's BRICK and leaves an empty
     * string when the key is missing, which switches the preview to the old-style label.
     */
    public String assetType;
    public String describe;
    public int giftType;
    public long coverId;
    public String giftId;
    public String giftTypeName;
    public String myGiftStatusName;
    public String exclusiveUid;
    public int schemaVersion;
    public String status;
    
    /**
     * decodeMsg supplies a default upgrade prompt when the key is absent.
     */
    public String fallbackText;
    public CrystalGiftContent(){
        // Newly built messages get type 9 and asset type BRICK; parceled ones take their values
        // from the Parcel instead.
        type = 9;
        this.assetType = "BRICK";
    }

    @Override
    public JSONObject encodeMsg() { //将数据转换为JsonObject
        // A null field is left out, because JSONObject.put with a null value removes the key. On
        // JSONException the partly filled object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("asset_type", assetType);
            jsonObject.put("describe", describe);
            jsonObject.put("gift_type", giftType);
            jsonObject.put("cover_id", coverId);
            jsonObject.put("gift_id", giftId);
            jsonObject.put("gift_type_name", giftTypeName);
            jsonObject.put("my_gift_status_name", myGiftStatusName);
            jsonObject.put("exclusive_uid", exclusiveUid);
            
            // The same id, type, text and recipient are written again under alias keys, so a
            // reader expecting any of these key sets finds them.
            jsonObject.put("envelope_id", giftId);
            jsonObject.put("envelope_type", giftType);
            jsonObject.put("remark", describe);
            jsonObject.put("recipient_uid", exclusiveUid);
            jsonObject.put("red_pack_id", giftId);
            jsonObject.put("red_pack_type", giftType);
            jsonObject.put("schema_version", schemaVersion);
            jsonObject.put("status", status);
            jsonObject.put("fallback_text", fallbackText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    @Override
    public WKMessageContent decodeMsg(JSONObject msgJson) { //将json转换为该对象的数据
        JSONObject contentJson = msgJson.optJSONObject("content");
        // Without a nested content object nothing is changed and this is returned as is.
        if(contentJson == null) return this;
        assetType = contentJson.optString("asset_type");
        // Fallbacks apply only when a key is absent, so a present but empty remark still wins over
        // describe.
        describe = contentJson.optString("remark", contentJson.optString("describe"));
        // Tries envelope_type, then gift_type, then red_pack_type, and gives 0 when none can be
        // read as a number.
        giftType = contentJson.optInt("envelope_type", contentJson.optInt("gift_type", contentJson.optInt("red_pack_type")));
        coverId = contentJson.optLong("cover_id");
        // The id follows the same order, envelope_id, gift_id, then red_pack_id, else an empty
        // string.
        giftId = contentJson.optString("envelope_id", contentJson.optString("gift_id", contentJson.optString("red_pack_id")));
        // Falls back to red_pack_type_name and then to a fixed crystal gift label.
        giftTypeName = contentJson.optString("gift_type_name",
                contentJson.optString("red_pack_type_name", "晶石红包"));
        myGiftStatusName = contentJson.optString("my_gift_status_name");
        // recipient_uid takes precedence over exclusive_uid; the result is empty when neither is
        // present.
        exclusiveUid = contentJson.optString("recipient_uid", contentJson.optString("exclusive_uid"));
        // Payloads without schema_version are treated as version 1.
        schemaVersion = contentJson.optInt("schema_version", 1);
        status = contentJson.optString("status");
        fallbackText = contentJson.optString("fallback_text", "收到一个晶石红包，请升级到最新版本查看");
        return this;
    }


    protected CrystalGiftContent(Parcel in) {
        // Reads in the exact order writeToParcel writes, so reordering either side would shift
        // every later field.
        super(in);
        assetType = in.readString();
        describe = in.readString();
        giftType = in.readInt();
        coverId = in.readLong();
        giftId = in.readString();
        giftTypeName = in.readString();
        myGiftStatusName = in.readString();
        exclusiveUid = in.readString();
        schemaVersion = in.readInt();
        status = in.readString();
        fallbackText = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first because the Parcel constructor calls super(in) before
        // reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(assetType);
        dest.writeString(describe);
        dest.writeInt(giftType);
        dest.writeLong(coverId);
        dest.writeString(giftId);
        dest.writeString(giftTypeName);
        dest.writeString(myGiftStatusName);
        dest.writeString(exclusiveUid);
        dest.writeInt(schemaVersion);
        dest.writeString(status);
        dest.writeString(fallbackText);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String getDisplayContent() { //消息简介
        // Asset types other than BRICK or CRYSTAL, compared case-insensitively, show the old-style
        // gift label.
        return isBrickCompatible()
                ? "[晶石红包]"
                : "[旧版红包]";
    }
    @Override
    public String getSearchableWord() {
        // Search text matches the preview, so the same asset type check decides it.
        return isBrickCompatible()
                ? "[晶石红包]"
                : "[旧版红包]";
    }

    public boolean isBrickCompatible() {
        // "brick" and "Crystal" pass, while a null or empty asset type fails.
        return "BRICK".equalsIgnoreCase(assetType)
                || "CRYSTAL".equalsIgnoreCase(assetType);
    }

    /**
     * Rebuilds instances through the Parcel constructor, so unparceled messages skip the no-arg
     * constructor's defaults.
     */
    public static final Parcelable.Creator<CrystalGiftContent> CREATOR = new Parcelable.Creator<CrystalGiftContent>() {
        @Override
        public CrystalGiftContent createFromParcel(Parcel in) {
            return new CrystalGiftContent(in);
        }

        @Override
        public CrystalGiftContent[] newArray(int size) {
            return new CrystalGiftContent[size];
        }
    };
}
