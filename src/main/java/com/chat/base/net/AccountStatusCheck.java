/*
 * Checks with the server whether the logged-in account may keep using the app, tied to the session
 * that existed when this object was created. The uid, token and session generation are captured
 * once at construction, and isCurrent compares them with the live WKConfig values so that a late
 * answer for an older session can be recognised. start either reports STALE at once or sends one
 * GET through a stripped-down client, and both its success and failure paths go through deliver,
 * which hands the captured values, the live values and the response data to
 * AccountStatusGate.decide.
 */
package com.chat.base.net;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.chat.base.app.BusinessAuthorizationStore;
import com.chat.base.config.AccountStatusGate;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public final class AccountStatusCheck {
    public final String uid = WKConfig.getInstance().getUid();
    public final String token = WKConfig.getInstance().getToken();
    /**
     * Together with uid and token, this snapshot lets a check started under one login be told
     * apart from a later login, even one with the same uid and token.
     */
    private final long generation = WKConfig.getInstance().getSessionGeneration();
    /**
     * Set by start; while it is null, cancel does nothing.
     */
    private Call<Status> call;

    /**
     * The fields are boxed, so a field missing from the JSON arrives as null and onResponse can
     * substitute defaults.
     */
    public static final class Status {
        public String uid;
        public Integer account_status;
        public Boolean allowed;
    }

    interface Service {
        /**
         * This header and the null cache set in start keep a stored answer from standing in for a
         * fresh one.
         */
        @GET("user/account/status")
        @Headers("Cache-Control: no-cache, no-store")
        Call<Status> status(@Header("token") String token, @Header("uid") String uid);
    }

    public interface Result {
        void complete(AccountStatusGate.Decision decision);
    }

    /**
     * Returns false once a logout is under way, if the snapshot uid or token is empty, or if
     * either value or the generation no longer matches WKConfig; for example, a re-login that
     * bumps the generation makes an older check stale.
     */
    public boolean isCurrent() {
        WKConfig config = WKConfig.getInstance();
        return !config.isLoggingOut()
                && uid != null && !uid.isEmpty()
                && token != null && !token.isEmpty()
                && uid.equals(config.getUid())
                && token.equals(config.getToken())
                && generation == config.getSessionGeneration();
    }

    public void cancel() {
        if (call != null) call.cancel();
    }

    public void start(Result result) {
        // A stale check is answered synchronously on the caller's thread, and no request is sent.
        if (!isCurrent()) {
            result.complete(AccountStatusGate.Decision.STALE);
            return;
        }
        // Works on a copy of the shared client, with caching off and a 12 second limit on the
        // whole call.
        OkHttpClient.Builder clientBuilder = OkHttpUtils.getInstance().getOkHttpClient()
                .newBuilder().cache(null)
                .callTimeout(12L, TimeUnit.SECONDS);
        // Application interceptors other than NetworkRouteInterceptor instances are removed and
        // all network interceptors are cleared, so this request goes through route selection only.
        clientBuilder.interceptors().removeIf(interceptor -> !(interceptor instanceof NetworkRouteInterceptor));
        clientBuilder.networkInterceptors().clear();
        // Reuses the shared Retrofit setup but swaps in the reduced client.
        Retrofit.Builder retrofit = RetrofitUtils.getInstance().getRetrofit().newBuilder()
                .client(clientBuilder.build());
        call = retrofit.build().create(Service.class).status(token, uid);
        call.enqueue(new Callback<Status>() {
            @Override
            public void onResponse(@NonNull Call<Status> call, @NonNull Response<Status> response) {
                Status body = response.body();
                String errCode = "";
                // A failed or non-JSON error body leaves errCode empty.
                if (response.errorBody() != null) {
                    try {
                        errCode = JSON.parseObject(response.errorBody().string()).getString("code");
                    } catch (Exception ignore) {
                    }
                }
                // A missing body or status becomes status 1, and allowed is true only when a
                // status is present and allowed is TRUE; for example, {account_status: null,
                // allowed: true} yields status 1 and allowed false.
                deliver(result, response.code(), body == null ? null : body.uid,
                        body == null || body.account_status == null ? 1 : body.account_status,
                        body != null && body.account_status != null && Boolean.TRUE.equals(body.allowed),
                        errCode);
            }

            @Override
            public void onFailure(@NonNull Call<Status> call, @NonNull Throwable t) {
                // A transport failure is reported as code 0, with no uid, status 1 and not
                // allowed.
                deliver(result, 0, null, 1, false, "");
            }
        });
    }

    /**
     * WKConfig is read again here, so decide sees any session change that happened while the
     * request was in flight.
     */
    private void deliver(Result result, int code, String responseUid, int status, boolean allowed, String errCode) {
        WKConfig config = WKConfig.getInstance();
        result.complete(AccountStatusGate.decide(uid, this.token, generation, config.getUid(),
                config.getToken(), config.getSessionGeneration(), config.isLoggingOut(), code,
                responseUid, status, allowed, errCode));
    }

    /**
     * Does nothing for a stale check, so an old result cannot end a newer session; otherwise it
     * clears business authorization for the snapshot uid and forces logout with the snapshot
     * token.
     */
    public void logout() {
        if (!isCurrent()) return;
        BusinessAuthorizationStore.clearForUid(uid);
        EndpointManager.getInstance().invoke("wk_force_logout", token);
    }
}
