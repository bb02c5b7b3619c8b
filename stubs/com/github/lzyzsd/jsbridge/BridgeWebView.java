// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), not served: a small working bridge between a WebView page and Java handlers.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page and Java code call each other's handlers by name.
 *
 * <p>Every message is a JSON object:
 * <ul>
 * <li>a call: {"handlerName": name, "data": text, "callbackId": id}, callbackId only when an answer
 * is wanted;</li>
 * <li>an answer: {"responseId": the call's callbackId, "data": text}.</li>
 * </ul>
 * The page posts its messages to the JavaScript interface {@link #JS_INTERFACE_NAME}
 * ({@code postMessage(json)}), or, without it, navigates a hidden frame to
 * {@code yy://message/<URI-encoded json>}. Either way a message goes through the WebViewClient's
 * {@code shouldOverrideUrlLoading(view, "yy://message/...")} first, so a client that refuses yy://
 * URLs for a page also refuses that page's messages. Java sends its messages with
 * evaluateJavascript to {@code WebViewJavascriptBridge._handleMessageFromNative(json)}, the page
 * side installed by {@link BridgeWebViewClient#onPageFinished}; messages sent before it is
 * installed wait in the page until it is.
 *
 * <p>The page side offers {@code WebViewJavascriptBridge.callHandler(name, data, callback)} and
 * {@code WebViewJavascriptBridge.registerHandler(name, function (data, respond) {...})}, and
 * fires the document event {@code WebViewJavascriptBridgeReady} once installed.
 *
 * <p>Handlers and Java callbacks run on the main thread. A test calls a handler as the page would
 * with {@link #dispatchFromPage(String, String, CallBackFunction)}, or posts a raw message with
 * {@link #handleMessageFromPage(String)}.
 */
public class BridgeWebView extends WebView {
    /** Name of the JavaScript interface the page posts its messages to. */
    public static final String JS_INTERFACE_NAME = "WKJsBridgeNative";
    /** Scheme of the bridge's message URLs; URLs of this scheme are never loaded. */
    public static final String URL_SCHEME = "yy://";
    /** Prefix of a message URL; the URI-encoded JSON message follows it. */
    public static final String MESSAGE_URL_PREFIX = "yy://message/";
    private static final String TAG = "BridgeWebView";

    /**
     * The page side is built in here and installed on every finished page; the JsBridge library
     * instead loads its bridge script from an app asset.
     */
    private static final String PAGE_BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0;"
            + "function text(d){return d===undefined||d===null||typeof d==='string'?d:JSON.stringify(d);}"
            + "function post(m){var j=JSON.stringify(m);"
            + "var n=window." + JS_INTERFACE_NAME + ";"
            + "if(n&&n.postMessage){n.postMessage(j);return;}"
            + "var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + MESSAGE_URL_PREFIX + "'+encodeURIComponent(j);"
            + "document.documentElement.appendChild(f);"
            + "setTimeout(function(){if(f.parentNode){f.parentNode.removeChild(f);}},0);}"
            + "function callHandler(name,data,cb){var m={handlerName:name,data:text(data)};"
            + "if(typeof cb==='function'){var id='js_'+(++seq)+'_'+Date.now();callbacks[id]=cb;m.callbackId=id;}"
            + "post(m);}"
            + "function registerHandler(name,fn){handlers[name]=fn;}"
            + "function receive(j){var m=typeof j==='string'?JSON.parse(j):j;"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];"
            + "if(cb){cb(m.data);}return;}"
            + "var respond=function(d){if(m.callbackId){post({responseId:m.callbackId,data:text(d)});}};"
            + "var h=handlers[m.handlerName];"
            + "if(h){try{h(m.data,respond);}catch(e){console.error(e);}}}"
            + "window.WebViewJavascriptBridge={callHandler:callHandler,registerHandler:registerHandler,"
            + "_handleMessageFromNative:receive};"
            + "var q=window.__wkBridgePending||[];window.__wkBridgePending=[];"
            + "for(var i=0;i<q.length;i++){receive(q[i]);}"
            + "try{document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));}catch(e){}"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /** Java callbacks waiting for the page's answer to callHandler, by callbackId. */
    private final Map<String, CallBackFunction> pageAnswers = new HashMap<>();
    /** Java responders of dispatchFromPage waiting for a handler's answer, by callbackId. */
    private final Map<String, CallBackFunction> javaResponders = new HashMap<>();
    private WebViewClient client;
    private long callbackSequence;
    private int handlerRuns;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageInterface(this), JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
        super.setWebViewClient(client);
    }

    /** Registers the handler the page calls by handlerName; a null handler removes it. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName == null) return;
        // A null handler removes the name here; the JsBridge library ignores a null handler and
        // keeps the one registered.
        if (handler == null) {
            handlers.remove(handlerName);
        } else {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * Calls the page's handler handlerName with data. responseCallback, when not null, gets the
     * page's answer on the main thread.
     */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) message.put("data", data);
            if (responseCallback != null) {
                String callbackId = nextCallbackId();
                runOnMain(() -> pageAnswers.put(callbackId, responseCallback));
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "callHandler message not built: " + e.getMessage());
            return;
        }
        sendToPage(message);
    }

    /**
     * Test entry point: the page calls handlerName with data, as its
     * WebViewJavascriptBridge.callHandler would, and responder (may be null) gets the handler's
     * answers. The call goes through the WebViewClient's yy:// check like any page message; the
     * answer is also sent on to the page. Call on the main thread: a handler that answers at once
     * has answered when this returns.
     *
     * @return true when a registered handler ran, false when none is registered under the name or
     * the client refused the message
     */
    public boolean dispatchFromPage(String handlerName, String data, CallBackFunction responder) {
        JSONObject message = new JSONObject();
        String callbackId = nextCallbackId();
        try {
            message.put("handlerName", handlerName);
            if (data != null) message.put("data", data);
            message.put("callbackId", callbackId);
        } catch (JSONException e) {
            return false;
        }
        if (responder != null) javaResponders.put(callbackId, responder);
        int before = handlerRuns;
        routeFromPage(message.toString());
        boolean ran = handlerRuns != before;
        if (!ran) javaResponders.remove(callbackId);
        return ran;
    }

    /**
     * A message from the page, as it reaches the JavaScript interface: a call of a Java handler or
     * an answer to callHandler. It is handled on the main thread.
     */
    public void handleMessageFromPage(String json) {
        if (json == null) return;
        runOnMain(() -> routeFromPage(json));
    }

    /** True for the bridge's yy:// URLs. */
    public static boolean isBridgeUrl(String url) {
        return url != null && url.startsWith(URL_SCHEME);
    }

    /**
     * Handles a yy:// URL the client let through: a yy://message/ URL is decoded and dispatched,
     * other yy:// URLs are ignored.
     */
    void handleBridgeUrl(String url) {
        if (url == null || !url.startsWith(MESSAGE_URL_PREFIX)) return;
        String json;
        try {
            json = URLDecoder.decode(url.substring(MESSAGE_URL_PREFIX.length()), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.w(TAG, "bridge URL not decodable: " + e.getMessage());
            return;
        }
        dispatch(json);
    }

    /** Installs the page side of the bridge; it does nothing on a page that has it. */
    void installPageBridge() {
        evaluateJavascript(PAGE_BRIDGE_SCRIPT, null);
    }

    /**
     * Passes a page message through the client's URL check, as its yy://message/ URL, so the client
     * can refuse it; without a client it is dispatched directly.
     */
    private void routeFromPage(String json) {
        String url;
        try {
            url = MESSAGE_URL_PREFIX + URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        if (client != null) {
            client.shouldOverrideUrlLoading(this, url);
        } else {
            handleBridgeUrl(url);
        }
    }

    private void dispatch(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "page message is not JSON: " + e.getMessage());
            return;
        }
        String data = text(message.opt("data"));
        String responseId = message.optString("responseId", "");
        if (!responseId.isEmpty()) {
            CallBackFunction answer = pageAnswers.remove(responseId);
            if (answer != null) answer.onCallBack(data);
            return;
        }
        String handlerName = message.optString("handlerName", "");
        BridgeHandler handler = handlers.get(handlerName);
        String callbackId = message.optString("callbackId", "");
        // A message with no handlerName is dropped here; the JsBridge library passes it to the
        // handler given to setDefaultHandler, which this stub lacks.
        if (handler == null) {
            Log.w(TAG, "no handler for " + handlerName);
            return;
        }
        CallBackFunction respond = callbackId.isEmpty()
                ? answer -> {
                }
                : answer -> runOnMain(() -> respond(callbackId, answer));
        handlerRuns++;
        handler.handler(data, respond);
    }

    private void respond(String callbackId, String answer) {
        CallBackFunction responder = javaResponders.remove(callbackId);
        if (responder != null) responder.onCallBack(answer);
        JSONObject message = new JSONObject();
        try {
            message.put("responseId", callbackId);
            if (answer != null) message.put("data", answer);
        } catch (JSONException e) {
            return;
        }
        sendToPage(message);
    }

    private void sendToPage(JSONObject message) {
        // Messages sent before the page side exists wait in the page here; the JsBridge library
        // holds them in Java until the page finishes loading.
        String script = "(function(m){var b=window.WebViewJavascriptBridge;"
                + "if(b){b._handleMessageFromNative(m);}"
                + "else{(window.__wkBridgePending=window.__wkBridgePending||[]).push(m);}})("
                + JSONObject.quote(message.toString()) + ");";
        runOnMain(() -> evaluateJavascript(script, null));
    }

    private synchronized String nextCallbackId() {
        return "java_" + (++callbackSequence) + "_" + System.currentTimeMillis();
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Message data as the handlers see it: text as is, JSON values as their JSON text. */
    private static String text(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof JSONObject || value instanceof JSONArray) return value.toString();
        return String.valueOf(value);
    }

    /** The JavaScript interface; its calls arrive on a WebView thread and are moved to the main thread. */
    public static final class PageInterface {
        private final BridgeWebView webView;

        PageInterface(BridgeWebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void postMessage(String json) {
            webView.handleMessageFromPage(json);
        }
    }
}
