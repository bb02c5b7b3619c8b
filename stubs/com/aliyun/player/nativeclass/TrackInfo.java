// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player.nativeclass;

/** One selectable stream (rendition) of the current media. */
public class TrackInfo {
    public enum Type { TYPE_VIDEO, TYPE_AUDIO, TYPE_SUBTITLE, TYPE_VOD }

    private final int index;
    private final Type type;
    private final int videoBitrate;
    private final int videoWidth;
    private final int videoHeight;

    public TrackInfo(int index, Type type, int videoBitrate, int videoWidth, int videoHeight) {
        this.index = index;
        this.type = type;
        this.videoBitrate = videoBitrate;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public int getIndex() { return index; }

    public Type getType() { return type; }

    public int getVideoBitrate() { return videoBitrate; }

    public int getVideoWidth() { return videoWidth; }

    public int getVideoHeight() { return videoHeight; }
}
