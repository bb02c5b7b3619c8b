/*
 * Rewrites an avatar address so its query carries exactly one v parameter holding the revision.
 * The fragment is cut off first, the query split on "&", every existing v dropped, and the
 * fragment appended last.
 */
package com.chat.base.glide;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class AvatarUrlVersion {
    private AvatarUrlVersion() {
    }

    public static String withVersion(String avatarUrl, String revision) {
        if (avatarUrl == null || avatarUrl.isEmpty() || revision == null || revision.isEmpty()) {
            return avatarUrl;
        }
        // The fragment is split off before the query so a "?" inside it is not taken as a query
        // start.
        int fragmentStart = avatarUrl.indexOf('#');
        String fragment = fragmentStart < 0 ? "" : avatarUrl.substring(fragmentStart);
        String withoutFragment = fragmentStart < 0 ? avatarUrl : avatarUrl.substring(0, fragmentStart);
        int queryStart = withoutFragment.indexOf('?');
        String base = queryStart < 0 ? withoutFragment : withoutFragment.substring(0, queryStart);
        String query = queryStart < 0 ? "" : withoutFragment.substring(queryStart + 1);
        // Kept parameters each get a trailing "&", so v is always last; for example
        // "a.png?v=1&x=2#f" with "7" becomes "a.png?x=2&v=7#f".
        StringBuilder rebuilt = new StringBuilder(base).append('?');
        try {
            for (String parameter : query.split("&")) {
                if (!parameter.isEmpty()) {
                    String name = parameter.split("=", 2)[0];
                    try {
                        // Names are decoded so an encoded v is also removed; a malformed escape
                        // keeps the raw name.
                        name = URLDecoder.decode(name, "UTF-8");
                    } catch (IllegalArgumentException ignored) {
                    }
                    if (!"v".equals(name)) {
                        rebuilt.append(parameter).append('&');
                    }
                }
            }
            return rebuilt.append("v=")
                    .append(URLEncoder.encode(revision, "UTF-8"))
                    .append(fragment)
                    .toString();
        } catch (UnsupportedEncodingException exception) {
            // UTF-8 is always supported by Java, so this branch does not occur in practice.
            throw new AssertionError(exception);
        }
    }
}
