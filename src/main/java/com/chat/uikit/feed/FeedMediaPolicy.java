/*
 * Decides whether a resolved media URL may be downloaded. A URL passes at once if MediaCdnPolicy
 * accepts it; otherwise it must be on the API origin under a non-empty /v1/file/preview/ path with
 * no dot, separator or NUL segments. Null, unparseable or fragment-bearing URLs fail.
 */
package com.chat.uikit.feed;

import com.chat.base.net.MediaCdnPolicy;

import okhttp3.HttpUrl;

public final class FeedMediaPolicy {
    private FeedMediaPolicy() {}

    public static boolean allowed(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null || parsed.fragment() != null) return false;
        if (MediaCdnPolicy.allowedCdn(parsed)) return true;
        if (!MediaCdnPolicy.apiOrigin(parsed) || !parsed.encodedPath().startsWith("/v1/file/preview/")
                || parsed.encodedPath().equals("/v1/file/preview/")) return false;
        // Reject traversal and separator characters in any path segment
        for (String segment : parsed.pathSegments()) if (segment.equals(".") || segment.equals("..")
                || segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0 || segment.indexOf('\0') >= 0) return false;
        // Only the query keys v, revision, version and t are allowed; for example ?v=2&token=x is
        // rejected.
        for (String name : parsed.queryParameterNames()) {
            if (!name.equals("v") && !name.equals("revision") && !name.equals("version") && !name.equals("t")) return false;
        }
        return true;
    }
}
