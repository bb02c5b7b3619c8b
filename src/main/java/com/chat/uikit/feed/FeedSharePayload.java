package com.chat.uikit.feed;

import android.text.TextUtils;

import com.chat.uikit.social.SocialMediaPolicy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import okhttp3.HttpUrl;

/**
 * The text a feed post is forwarded, shared or collected as: the body, then its link and its media
 * URLs one per line. A link carrying temporary authorization and media outside the allowed origins
 * are replaced by "链接不可分享", media past its retention limit by "媒体已过期".
 */
public final class FeedSharePayload {
    private static final String NOT_SHAREABLE = "（链接不可分享）";
    private static final String EXPIRED = "（媒体已过期）";
    /** Query keys of signed or token-bearing URLs (lower case); x-amz-, x-oss- and x-goog- keys too. */
    private static final Set<String> AUTH_KEYS = new HashSet<>(Arrays.asList("token", "access_token",
            "auth", "auth_key", "authorization", "sign", "signature", "expires", "ossaccesskeyid",
            "key-pair-id", "policy", "credential"));

    private FeedSharePayload() {
    }

    /** The favorites unique_key of a post. */
    public static String key(FeedItem item) {
        // The same post always gives the same key, e.g. id 42 gives "feed_42".
        return "feed_" + item.id;
    }

    /**
     * urlMapper turns a stored media value into a URL, and allowed decides whether that URL may
     * appear. nowSec is in seconds. E.g. body "Hi", link titled "Post" and two images give
     * "Hi\nPost：<link>\n图片1：<url>\n图片2：<url>". A post with nothing set gives "".
     */
    public static String text(FeedItem item, Function<String, String> urlMapper, Predicate<String> allowed,
                              long nowSec) {
        StringBuilder text = new StringBuilder();
        // A whitespace-only body appends nothing, so the next line gets no leading newline.
        if (!TextUtils.isEmpty(item.content)) text.append(item.content.trim());
        if (!TextUtils.isEmpty(item.link_url)) {
            String link = safeUrl(item.link_url);
            line(text, (TextUtils.isEmpty(item.link_title) ? "链接：" : item.link_title + "：")
                    + (link.isEmpty() ? NOT_SHAREABLE : link));
        }
        // One flag covers the video and every image; the link is never treated as expired.
        boolean expired = SocialMediaPolicy.expired(item.media_status, item.media_expires_at, nowSec);
        if (!TextUtils.isEmpty(item.video_url)) {
            line(text, "视频：" + media(item.video_url, expired, urlMapper, allowed));
        }
        if (item.imgs != null) {
            for (int i = 0; i < item.imgs.size(); i++) {
                // Images are numbered from 1.
                line(text, "图片" + (i + 1) + "：" + media(item.imgs.get(i), expired, urlMapper, allowed));
            }
        }
        return text.toString();
    }

    /** The URL to open, or "" when it cannot be opened or carries temporary authorization. */
    public static String safeUrl(String url) {
        // HttpUrl.parse accepts only http and https, so any other scheme, or text that does not
        // parse, gives "".
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url.trim());
        // A user name or password in the URL is treated like authorization.
        if (parsed == null || !parsed.username().isEmpty() || !parsed.password().isEmpty()) return "";
        for (String name : parsed.queryParameterNames()) {
            // Keys are compared in lower case, so "Signature" and "X-Amz-Date" are caught too.
            String key = name.toLowerCase(Locale.ROOT);
            if (AUTH_KEYS.contains(key) || key.startsWith("x-amz-") || key.startsWith("x-oss-")
                    || key.startsWith("x-goog-")) return "";
        }
        // Returns HttpUrl's canonical form, which may differ from the input text, e.g. a
        // lower-cased host.
        return parsed.toString();
    }

    private static String media(String raw, boolean expired, Function<String, String> urlMapper,
                                Predicate<String> allowed) {
        // Expiry is checked first, so urlMapper and allowed are never called for expired media.
        if (expired) return EXPIRED;
        String url = urlMapper.apply(raw);
        // allowed tests the mapped URL, not the raw stored value.
        return allowed.test(url) ? url : NOT_SHAREABLE;
    }

    private static void line(StringBuilder text, String line) {
        // A newline separates lines only, so the text never starts with one.
        if (text.length() > 0) text.append('\n');
        text.append(line);
    }
}
