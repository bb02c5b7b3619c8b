// Stand-in for the JsBridge library (com.github.lzyzsd.jsbridge), not served: a small working bridge between a WebView page and Java handlers.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client a BridgeWebView needs: it takes the bridge's yy:// message URLs out of navigation and
 * hands them to the bridge, and installs the page side of the bridge when a page finishes.
 * Subclasses that override these methods call super to keep the bridge working.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    /**
     * A yy:// URL is a bridge message: it is dispatched and never loaded. Any other URL is left to
     * the WebView (false), without asking the other overload.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (BridgeWebView.isBridgeUrl(url)) {
            webView.handleBridgeUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request == null || request.getUrl() == null ? null : request.getUrl().toString();
        if (BridgeWebView.isBridgeUrl(url)) {
            webView.handleBridgeUrl(url);
            return true;
        }
        return false;
    }

    /**
     * Installs the page side of the bridge; the script does nothing on a page that already has it.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.installPageBridge();
    }
}
