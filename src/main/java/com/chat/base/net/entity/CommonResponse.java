package com.chat.base.net.entity;

/**
 * The server's plain answer: a status (200 on success) and a message.
 */
public class CommonResponse {
    /**
     * 200 means success; any other value comes with its reason in msg.
     */
    public int status;
    public String msg;
}
