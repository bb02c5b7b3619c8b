package com.chat.base.net;

/**
 * The answer of a request made through WKBaseModel: the parsed body, or the failure's code and message.
 */
public interface IRequestResultListener<T> {
    /**
     * Called with the response body parsed onto T.
     */
    void onSuccess(T result);

    void onFail(int code, String msg);
}
