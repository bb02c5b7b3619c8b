// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player.bean;

/** Kinds of information reported through IPlayer.OnInfoListener. */
public enum InfoCode {
    Unknown(-1),
    LoopingStart(0),
    BufferedPosition(1),
    CurrentPosition(2),
    AutoPlayStart(3),
    DemuxerTraceID(4);

    private final int value;

    InfoCode(int value) { this.value = value; }

    public int getValue() { return value; }
}
