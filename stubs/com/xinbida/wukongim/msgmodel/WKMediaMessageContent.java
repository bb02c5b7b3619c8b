// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim.msgmodel;

import android.os.Parcel;

/** Base of contents with an attachment: a local file to upload and the url it gets. */
public class WKMediaMessageContent extends WKMessageContent {
    public String localPath;
    public String url;
    /** Id of the app's media trace for this attachment (not sent). */
    public String mediaTraceId;

    public WKMediaMessageContent() {
    }

    protected WKMediaMessageContent(Parcel in) {
        super(in);
        localPath = in.readString();
        url = in.readString();
        mediaTraceId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(localPath);
        dest.writeString(url);
        dest.writeString(mediaTraceId);
    }
}
