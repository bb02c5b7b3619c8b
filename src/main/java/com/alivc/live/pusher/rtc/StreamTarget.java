/*
 * Enumerates the two push backends, each tagged with a private integer code.
 */
package com.alivc.live.pusher.rtc;

/**
 * 推流后端枚举类
 *
 * @hidden
 */
public enum StreamTarget {
    /**
     * 直播伴推流
     */
    CO_STREAMING_USER(0),
    /**
     * 极速直播推流
     */
    RTS_URL(1);

    private final int code;

    StreamTarget(int code) {
        this.code = code;
    }
}
