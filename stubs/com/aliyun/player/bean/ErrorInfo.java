// Stand-in for the Aliyun player SDK (com.aliyun.player), not served and native: a plain renderer stand-in keeping its state in memory, no real decoding.
package com.aliyun.player.bean;

/** An error reported through IPlayer.OnErrorListener. */
public class ErrorInfo {
    private ErrorCode code;
    private String msg;
    private String extra;

    public ErrorInfo() { }

    public ErrorInfo(ErrorCode code, String msg) { this.code = code; this.msg = msg; }

    public ErrorCode getCode() { return code; }

    public void setCode(ErrorCode code) { this.code = code; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public String getExtra() { return extra; }

    public void setExtra(String extra) { this.extra = extra; }
}
