/*
 * Glide model address that sends the given request headers with its load; the map is kept as
 * passed and returned by getHeaders.
 */
package com.chat.base.glide;

import com.bumptech.glide.load.model.GlideUrl;

import java.util.Map;

public class CustomHeadersGlideUrl extends GlideUrl {

    private final Map<String, String> headers;

    public CustomHeadersGlideUrl(String url, Map<String, String> headers) {
        super(url);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
