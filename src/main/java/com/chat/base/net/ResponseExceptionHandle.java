package com.chat.base.net;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Turns what a request threw into a ResponseThrowable: an HTTP error keeps its status and the
 * body's "msg"; anything else (no connection, a bad body) is code -1.
 */
public class ResponseExceptionHandle {
    private ResponseExceptionHandle() {
    }

    private static class ResponseExceptionHandleBinder {
        static final ResponseExceptionHandle instance = new ResponseExceptionHandle();
    }

    public static ResponseExceptionHandle getInstance() {
        return ResponseExceptionHandleBinder.instance;
    }

    public ResponseThrowable handleException(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            String body = "";
            String msg = httpException.message();
            try {
                Response<?> response = httpException.response();
                // An error body can be read only once. Without one, body stays "".
                if (response != null && response.errorBody() != null) body = response.errorBody().string();
                // A body that is not a JSON object throws here, and a body without "msg" falls
                // back. Either way msg stays the HTTP reason phrase.
                msg = new JSONObject(body).optString("msg", msg);
            } catch (Exception ignored) {
            }
            return new ResponseThrowable(httpException.code(), msg, body);
        }
        // Any other throwable, such as an IOException, gives code -1 and an empty body. The
        // message may be null.
        return new ResponseThrowable(-1, e.getMessage(), "");
    }
}
