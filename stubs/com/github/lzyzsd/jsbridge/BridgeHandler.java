// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), not served: a small working bridge between a WebView page and Java handlers.
package com.github.lzyzsd.jsbridge;

/**
 * A Java handler the page calls by name. function sends the answer back to the caller; it is never
 * null, and answering is optional.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
