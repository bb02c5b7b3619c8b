package com.chat.base.net;

/**
 * A request's outcome as a code (200 on success) and a message.
 */
public interface ICommonListener {
    /**
     * Success is told by code 200 alone, not by msg.
     */
    void onResult(int code, String msg);
}
