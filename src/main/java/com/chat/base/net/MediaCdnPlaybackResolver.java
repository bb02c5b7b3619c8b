package com.chat.base.net;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Where a media URL is played from: the origin is asked (HEAD, redirects not followed); a redirect
 * to an allowed media CDN host (MediaCdnPolicy) is played from the CDN, anything else, a failure
 * included, from the URL itself. The callback is told once, on the HTTP thread.
 */
public final class MediaCdnPlaybackResolver {
    private MediaCdnPlaybackResolver() {
    }

    public static final class Result {
        public final String url;
        public final boolean cdn;

        Result(String url, boolean cdn) {
            this.url = url;
            this.cdn = cdn;
        }
    }

    public interface ResolveCallback {
        void onResolved(Result result);
    }

    public static Call resolve(String url, ResolveCallback callback) {
        // A separate client with redirects off, so the 3xx and its Location come back instead of
        // being followed.
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newBuilder().followRedirects(false)
                .followSslRedirects(false).build().newCall(new Request.Builder().url(url).head().build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call c, @NonNull IOException e) {
                // Network errors play from the original URL, never the CDN.
                callback.onResolved(new Result(url, false));
            }

            @Override
            public void onResponse(@NonNull Call c, @NonNull Response response) {
                // Only the status and headers are read, so the body is closed at once.
                response.close();
                String location = response.isRedirect() ? response.header("Location") : null;
                // Resolved against the request URL, so a relative Location such as /v/1.mp4
                // becomes absolute. An unparsable one gives null and plays from the origin.
                HttpUrl target = location == null ? null : c.request().url().resolve(location);
                boolean cdn = target != null && MediaCdnPolicy.allowedCdn(target);
                callback.onResolved(new Result(cdn ? target.toString() : url, cdn));
            }
        });
        // Returned so the caller can cancel the request.
        return call;
    }
}
