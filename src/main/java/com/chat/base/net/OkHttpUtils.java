package com.chat.base.net;

import android.text.TextUtils;

import com.chat.base.config.WKConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one HTTP client: every request carries the session's token and uid unless it sets its own.
 */
public class OkHttpUtils {
    /**
     * Interceptors run in the order added, so NetworkRouteInterceptor and the network already see
     * the token and uid headers.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                Request request = chain.request();
                String token = WKConfig.getInstance().getToken();
                // A request that names its own token keeps its own headers. With no stored token
                // neither header is added.
                if (request.header("token") == null && !TextUtils.isEmpty(token)) {
                    request = request.newBuilder()
                            .header("token", token)
                            .header("uid", WKConfig.getInstance().getUid())
                            .build();
                }
                return chain.proceed(request);
            })
            // Requests to the API's managed hosts go to the node the route pool picks.
            .addInterceptor(new NetworkRouteInterceptor())
            .build();

    private OkHttpUtils() {
    }

    /**
     * Holder class: the client is built once, on the first getInstance, under class
     * initialisation's locking.
     */
    private static class OkHttpUtilsBinder {
        static final OkHttpUtils instance = new OkHttpUtils();
    }

    public static OkHttpUtils getInstance() {
        return OkHttpUtilsBinder.instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
