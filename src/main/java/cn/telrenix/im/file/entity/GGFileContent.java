/*
 * Models a file message for the WuKongIM message layer, with message type 8. It adds a display
 * name and a size kept as text to the base media fields for local path and remote URL. encodeMsg
 * and decodeMsg move these fields through JSON under fixed keys. The Parcel constructor and
 * writeToParcel move them between Android components in a fixed order.
 */
package cn.telrenix.im.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.xinbida.wukongim.msgmodel.WKMediaMessageContent;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件消息
 */
public class GGFileContent extends WKMediaMessageContent {

    public String fileName;
    public String fileSize;


    /**
     * Sets type 8, as the no-argument constructor does. url is not set here, so it keeps whatever
     * value the base class gives it.
     */
    public GGFileContent(String fileName, String localPath,String fileSize) {
        this.fileName = fileName;
        this.localPath = localPath;
        this.fileSize = fileSize;
        this.type = 8;
    }

    public GGFileContent() {
        type = 8;
    }

    @Override
    public JSONObject encodeMsg() {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the trace is printed and the partly filled object is still returned,
        // so a caller cannot tell a failed encode from a full one.
        try {
            jsonObject.put("type", type);
            jsonObject.put("fileName", fileName);
            jsonObject.put("fileSize", fileSize);
            jsonObject.put("localPath", localPath);
            jsonObject.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // Each key is read only when present, so a missing key leaves the current value. For
        // example, an object built with the no-argument constructor keeps type 8. The same
        // instance is returned, filled in.
        if (jsonObject.has("type")) {
            type = jsonObject.optInt("type");
        }
        if (jsonObject.has("fileName")) {
            fileName = jsonObject.optString("fileName");
        }
        if (jsonObject.has("fileSize")) {
            fileSize = jsonObject.optString("fileSize");
        }
        if (jsonObject.has("localPath")) {
            localPath = jsonObject.optString("localPath");
        }
        if (jsonObject.has("url")) {
            url = jsonObject.optString("url");
        }
        return this;
    }

    public static final Parcelable.Creator<GGFileContent> CREATOR = new Parcelable.Creator<GGFileContent>() {
        public GGFileContent createFromParcel(Parcel source) {
            return new GGFileContent(source);
        }

        public GGFileContent[] newArray(int size) {
            return new GGFileContent[size];
        }
    };

    protected GGFileContent(Parcel in) {
        // The base fields are read first, then the four strings in exactly the order writeToParcel
        // writes them. Reordering either side would put values into the wrong fields.
        super(in);
        fileName = in.readString();
        fileSize = in.readString();
        localPath = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fileName);
        dest.writeString(fileSize);
        dest.writeString(localPath);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDisplayContent() {
        // Display and search text are both the fixed marker, so the file name is not exposed
        // through these methods.
        return "[文件]";
    }

    @Override
    public String getSearchableWord() {
        return "[文件]";
    }

}
