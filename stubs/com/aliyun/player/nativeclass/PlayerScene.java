// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player.nativeclass;

/** The playback scenario a player is tuned for. */
public enum PlayerScene {
    NONE,
    LONG,
    MEDIUM,
    SHORT,
    LIVE,
    RTS_LIVE
}
