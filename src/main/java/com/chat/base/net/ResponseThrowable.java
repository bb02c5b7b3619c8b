package com.chat.base.net;

/**
 * A failed request as the app reports it: a code (the HTTP status, or -1 without an answer), the
 * server's message and its whole error body.
 */
public class ResponseThrowable extends Exception {
    private final int code;
    private final String errJson;

    /**
     * errJson is "" when there was no error body. message may be null when the cause had none.
     */
    public ResponseThrowable(int code, String message, String errJson) {
        super(message);
        this.code = code;
        this.errJson = errJson;
    }

    public int getCode() {
        return code;
    }

    public String getErrJson() {
        return errJson;
    }
}
