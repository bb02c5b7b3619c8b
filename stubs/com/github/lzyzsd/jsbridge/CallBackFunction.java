// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), not served: a small working bridge between a WebView page and Java handlers.
package com.github.lzyzsd.jsbridge;

/**
 * Receives one answer: a handler's answer to a call, or the page's answer to a callHandler.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
