/*
 * Runs a two-step device-key proof against a fixed API and turns a successful grant into a
 * LiveQaEntryScope. start creates a device key on a shared crypto thread. challenge sends the
 * public key and hashed uid, validates the reply through LiveQaEntryProtocol and signs the payload
 * back on the crypto thread. verify then exchanges the signature for a grant. The uid, token, API
 * base and session generation are captured at construction, and current() re-checks them against
 * live config before each step, so cancel, logout or a token change halts progress. Rejections
 * complete with null, but once the probe is no longer current most paths skip the callback
 * entirely.
 */
package com.chat.base.live;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.net.OkHttpUtils;
import com.chat.base.net.RetrofitUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public final class LiveQaEntryProbe {
    /**
     * A single daemon thread serialises key creation and signing across all probes and does not
     * keep the process alive.
     */
    private static final ExecutorService CRYPTO = Executors.newSingleThreadExecutor(run -> {
        Thread thread = new Thread(run, "live-qa-device-proof");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * These captured values are sent with both requests and compared later by owner, so a probe
     * always speaks for the session that created it.
     */
    private final String uid = WKConfig.getInstance().getUid();
    private final String token = WKConfig.getInstance().getToken();
    private final String api = WKApiConfig.baseUrl;
    private final long generation = WKConfig.getInstance().getSessionGeneration();
    private final LiveQaOwner owner = new LiveQaOwner(uid, token, generation, api);
    /**
     * Holds whichever request is in flight so cancel can abort it; verify replaces the challenge
     * call here.
     */
    private Call<?> call;
    /**
     * Volatile because the flag is read on the crypto thread and in network callbacks as well as
     * on main.
     */
    private volatile boolean cancelled;

    public interface Result {
        void complete(LiveQaEntryScope scope);
    }

    public boolean current() {
        // The captured base URL must also equal the fixed QA API, so a probe created while the app
        // points elsewhere never proceeds.
        return !cancelled && LiveQaEntryPolicy.API.equals(api) && ownerCurrent();
    }

    public void cancel() {
        // The flag is set before cancelling the call, so callbacks racing with the cancel already
        // see the probe as not current and drop their result.
        cancelled = true;
        Call<?> active = call;
        if (active != null) active.cancel();
    }

    private boolean ownerCurrent() {
        WKConfig config = WKConfig.getInstance();
        return owner.current(
                config.getUid(), config.getToken(), config.getSessionGeneration(),
                WKApiConfig.baseUrl, config.isLoggingOut());
    }

    public void start(String purpose, Result result) {
        // Only "view" and "open" are accepted; anything else completes with null synchronously on
        // the caller's thread.
        if (!current() || (!"view".equals(purpose) && !"open".equals(purpose))) {
            result.complete(null);
            return;
        }
        CRYPTO.execute(() -> {
            try {
                LiveQaDeviceKey key = new LiveQaDeviceKey();
                String uidSha = LiveQaEntryPolicy.sha(uid);
                if (current()) Log.i("LiveQaIdentity", "key_sha256=" + key.fingerprint() + " uid_sha256=" + uidSha);
                // The probe is checked again on the main thread because a logout or cancel may
                // have happened while the key was being created.
                main.post(() -> { if (current()) challenge(purpose, key, uidSha, result); });
            } catch (Exception e) {
                main.post(() -> { if (current()) result.complete(null); });
            }
        });
    }

    // Dedicated client without cache, redirects, retries or shared interceptors.
    private Service service() {
        // A client is derived from the shared one, and the interceptor lists copied from it are
        // then cleared.
        OkHttpClient.Builder builder = OkHttpUtils.getInstance().getOkHttpClient().newBuilder()
                .cache(null)
                .callTimeout(12, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .retryOnConnectionFailure(false);
        builder.interceptors().clear();
        builder.networkInterceptors().clear();
        // The origin is re-checked here as well; the exception is caught by challenge or verify
        // and becomes a null result.
        if (!LiveQaEntryPolicy.API.equals(api)) throw new IllegalStateException("QA_API_ORIGIN");
        return RetrofitUtils.getInstance().getRetrofit().newBuilder()
                .baseUrl(api).client(builder.build()).build().create(Service.class);
    }

    private void challenge(String purpose, LiveQaDeviceKey key, String uidSha, Result result) {
        try {
            ChallengeRequest request = new ChallengeRequest();
            request.public_key_der = LiveQaDeviceKey.encode(key.publicDer());
            request.uid_sha256 = uidSha;
            request.purpose = purpose;
            // Taken before the request is built so the challenge TTL is measured from the earliest
            // possible point.
            long sentRealtime = SystemClock.elapsedRealtime();
            Call<LiveQaEntryProtocol.Challenge> challengeCall = service().challenge(uid, token, request);
            call = challengeCall;
            challengeCall.enqueue(new Callback<LiveQaEntryProtocol.Challenge>() {
                @Override
                public void onResponse(Call<LiveQaEntryProtocol.Challenge> call,
                                       Response<LiveQaEntryProtocol.Challenge> response) {
                    if (!current()) return;
                    LiveQaEntryProtocol.Challenge value = response.body();
                    try {
                        // The session hash is the SHA-256 of the captured token. The body may be
                        // null or an error, in which case the protocol check yields null; the HTTP
                        // status is checked afterwards and both must pass.
                        LiveQaEntryProtocol.Proof proof = LiveQaEntryProtocol.challenge(
                                value, purpose, uidSha, key.fingerprint(),
                                LiveQaEntryPolicy.sha(token), sentRealtime, SystemClock.elapsedRealtime(),
                                LiveQaDeviceKey::decode);
                        if (!response.isSuccessful() || proof == null) {
                            result.complete(null);
                            return;
                        }
                        CRYPTO.execute(() -> {
                            try {
                                if (!current()) return;
                                // The deadline is checked before signing and again on main
                                // afterwards, since queueing and signing both use up the
                                // challenge's window.
                                if (SystemClock.elapsedRealtime() >= proof.deadline) {
                                    main.post(() -> { if (current()) result.complete(null); });
                                    return;
                                }
                                String signature = key.sign(proof.payload);
                                main.post(() -> {
                                    if (!current() || SystemClock.elapsedRealtime() >= proof.deadline) {
                                        if (current()) result.complete(null);
                                        return;
                                    }
                                    verify(purpose, uidSha, proof.challengeId, signature, result);
                                });
                            } catch (Exception e) {
                                main.post(() -> { if (current()) result.complete(null); });
                            }
                        });
                    } catch (Exception e) {
                        result.complete(null);
                    }
                }

                @Override
                public void onFailure(Call<LiveQaEntryProtocol.Challenge> call, Throwable throwable) {
                    if (current()) result.complete(null);
                }
            });
        } catch (Exception e) {
            if (current()) result.complete(null);
        }
    }

    private void verify(String purpose, String uidSha, String challengeId,
                        String signature, Result result) {
        try {
            VerifyRequest request = new VerifyRequest();
            request.challenge_id = challengeId;
            request.signature = signature;
            // A fresh send time is taken because the grant's TTL is independent of the
            // challenge's.
            long sentRealtime = SystemClock.elapsedRealtime();
            Call<LiveQaEntryProtocol.Grant> verifyCall = service().verify(uid, token, request);
            call = verifyCall;
            verifyCall.enqueue(new Callback<LiveQaEntryProtocol.Grant>() {
                @Override
                public void onResponse(Call<LiveQaEntryProtocol.Grant> call,
                                       Response<LiveQaEntryProtocol.Grant> response) {
                    if (!current()) return;
                    // The grant check caps the TTL at 1800 s for "open" and 120 s for "view".
                    long deadline = LiveQaEntryProtocol.grant(response.body(), purpose, uidSha,
                            sentRealtime, SystemClock.elapsedRealtime());
                    if (!response.isSuccessful() || deadline == 0L) {
                        result.complete(null);
                        return;
                    }
                    // The scope checks ownerCurrent rather than current(), so cancelling the probe
                    // later does not invalidate an issued scope, but a logout or session change
                    // does. Only the "open" purpose yields a scope that can issue URLs.
                    result.complete(new LiveQaEntryScope(deadline, () -> SystemClock.elapsedRealtime(),
                            LiveQaEntryProbe.this::ownerCurrent, "open".equals(purpose)));
                }

                @Override
                public void onFailure(Call<LiveQaEntryProtocol.Grant> call, Throwable throwable) {
                    if (current()) result.complete(null);
                }
            });
        } catch (Exception e) {
            if (current()) result.complete(null);
        }
    }

    interface Service {
        /**
         * Both requests ask that nothing is cached, matching the cache-free client.
         */
        @Headers("Cache-Control: no-cache, no-store")
        @POST("common/live-qa/challenge")
        Call<LiveQaEntryProtocol.Challenge> challenge(@Header("uid") String uid,
                                                      @Header("token") String token,
                                                      @Body ChallengeRequest request);

        @Headers("Cache-Control: no-cache, no-store")
        @POST("common/live-qa/verify")
        Call<LiveQaEntryProtocol.Grant> verify(@Header("uid") String uid,
                                               @Header("token") String token,
                                               @Body VerifyRequest request);
    }

    /**
     * Besides the key and uid hash, the build identity from LiveQaEntryPolicy is sent; the package
     * field is renamed because "package" is a Java keyword.
     */
    public static final class ChallengeRequest {
        public String public_key_der;
        public String uid_sha256;
        public String purpose;
        public String version = LiveQaEntryPolicy.VERSION;
        @JSONField(name = "package")
        public String packageName = LiveQaEntryPolicy.PACKAGE;
        public int build = LiveQaEntryPolicy.BUILD;
    }

    public static final class VerifyRequest {
        public String challenge_id;
        public String signature;
    }
}
