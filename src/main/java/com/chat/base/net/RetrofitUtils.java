/*
 * Holds one lazily built Retrofit instance that uses the shared OkHttp client, the current base
 * URL, FastJson conversion and RxJava3 call adaptation.
 */
package com.chat.base.net;

import android.util.Log;

import com.chat.base.config.WKApiConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class RetrofitUtils {
    private Retrofit retrofit;

    private RetrofitUtils() {
    }

    /**
     * The holder class creates the single instance the first time getInstance is called.
     */
    public static RetrofitUtils getInstance() {
        return RetrofitUtilsBinder.retrofit;
    }

    private static class RetrofitUtilsBinder {
        static final RetrofitUtils retrofit = new RetrofitUtils();
    }

    public Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (RetrofitUtils.class) {
                Log.i("request--api", WKApiConfig.baseUrl);
                // The base URL is read here, so later changes to it take effect only after
                // resetRetrofit.
                retrofit = new Retrofit.Builder()
                        .baseUrl(WKApiConfig.baseUrl)
                        .client(OkHttpUtils.getInstance().getOkHttpClient())
                        .addConverterFactory(FastJsonConverterFactory.Companion.create())
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .build();
            }
        }
        return retrofit;
    }

    /**
     * Clears the instance, so the next getRetrofit or createService builds a new one from the base
     * URL current at that moment.
     */
    public void resetRetrofit() {
        retrofit = null;
    }

    public <T> T createService(Class<T> clazz) {
        return getRetrofit().create(clazz);
    }
}
