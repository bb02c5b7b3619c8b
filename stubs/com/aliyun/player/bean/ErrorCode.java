// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player.bean;

/** Player error codes the stand-in reports. */
public enum ErrorCode {
    ERROR_UNKNOWN(1),
    ERROR_DATASOURCE_EMPTY(2),
    ERROR_NETWORK_UNKNOWN(3),
    ERROR_LOADING_TIMEOUT(4),
    ERROR_SERVER_NO_RESPONSE(5),
    ERROR_REQUEST_FAIL(6),
    ERROR_DEMUXER_OPENURL(7),
    ERROR_DECODE_VIDEO(8);

    private final int value;

    ErrorCode(int value) { this.value = value; }

    public int getValue() { return value; }
}
