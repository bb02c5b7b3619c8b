/*
 * Runs at most one full-screen interstitial ad at a time for a web page and answers it with a JSON
 * result. request parses the JSON on the main thread and checks the page URL against
 * TheaterAdPolicy and that the host is in the foreground. It then starts the SDK, whose success
 * posts load. load builds the ad, and its listener callbacks either show it or end the request
 * through finish. The fields callback, requestId, documentUrl and the flags describe the single
 * in-flight request. A 20-second timeout, navigationStarted, destroy and the listener all end a
 * request through finish, which clears that state and replies to the saved caller.
 */
package com.chat.base.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

public final class TheaterInterstitial {
    public interface Host {
        boolean foreground();

        String currentUrl();
    }

    public interface Result {
        void reply(String payload);
    }

    private final Activity activity;
    private final Host host;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Fires 20 s after a show is accepted and ends the request only if the ad is not yet
     * presenting; exposure removes it.
     */
    private final Runnable timeout = () -> {
        if (!this.presenting) finish("timeout", -1);
    };
    private UnifiedInterstitialAD ad;
    private Result callback;
    private String requestId;
    private String documentUrl;
    /**
     * Set on exposure and reported as "shown" in the final reply.
     */
    private boolean exposed;
    /**
     * Once true, neither the timeout nor navigationStarted cancels the request.
     */
    private boolean presenting;
    /**
     * Set by destroy; afterwards current() is false and new requests are answered "untrusted".
     */
    private boolean disposed;

    public TheaterInterstitial(Activity activity, Host host) {
        this.activity = activity;
        this.host = host;
    }

    public void request(String requestJson, Result result) {
        // Calls from other threads are re-posted to the main looper and handled there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(() -> request(requestJson, result));
            return;
        }
        try {
            final JSONObject request = new JSONObject(requestJson);
            // Malformed JSON throws before this check and reaches the catch, which replies
            // "invalid" with an empty id.
            if (disposed || !TheaterAdPolicy.trusted(host.currentUrl()) || !host.foreground()) {
                reply(result, "", false, "untrusted", -1);
                return;
            }
            // Capability probes are answered directly and leave the in-flight request untouched.
            if ("capabilities".equals(request.optString("action"))) {
                result.reply("{\"supported\":true,\"host\":\"lianjie\",\"format\":\"interstitial\"}");
                return;
            }
            final String id = request.optString("requestId");
            // Only "show" with an id of "lianjie-" plus 1 to 96 letters, digits, dots or hyphens
            // passes; "lianjie-ep.12" is accepted, while "lianjie-" alone is rejected.
            if (!"show".equals(request.optString("action")) || !id.matches("lianjie-[A-Za-z0-9.-]{1,96}")) {
                reply(result, id, false, "invalid", -1);
                return;
            }
            // A non-null callback means a show is already running; the new caller gets "busy" and
            // the first keeps its slot.
            if (callback != null) {
                reply(result, id, false, "busy", -1);
                return;
            }
            requestId = id;
            // The page URL is saved so that load and onADReceive can cancel if the page has
            // changed since the request.
            documentUrl = host.currentUrl();
            callback = result;
            exposed = false;
            presenting = false;
            // Armed before the SDK starts, so a start or load that never calls back still produces
            // a reply.
            main.postDelayed(timeout, 20000);
            GDTAdSdk.initWithoutStart(activity.getApplicationContext(), TheaterAdPolicy.APP_ID);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                    // load rechecks current(id) because the request may have ended before this
                    // post runs.
                    main.post(() -> load(id));
                }

                @Override
                public void onStartFailed(Exception error) {
                    main.post(() -> {
                        if (current(id)) finish("sdk_failed", -1);
                    });
                }
            });
        } catch (Exception ignored) {
            // If this caller was already stored, finish clears the state and replies; otherwise
            // only this caller gets "invalid".
            if (callback != null && callback == result) {
                finish("failed", -1);
            } else {
                reply(result, "", false, "invalid", -1);
            }
        }
    }

    private boolean current(String id) {
        // An SDK event counts only while its captured id still equals requestId, so events from an
        // ended request are dropped.
        return !disposed && callback != null && id.equals(requestId);
    }

    private boolean trustedDocument() {
        // Requires the page URL to be unchanged since request and still accepted by
        // TheaterAdPolicy.
        return documentUrl != null && documentUrl.equals(host.currentUrl()) && TheaterAdPolicy.trusted(host.currentUrl());
    }

    private void load(String id) {
        if (!current(id)) return;
        if (!trustedDocument() || !host.foreground()) {
            finish("cancelled", -1);
            return;
        }
        Log.i("LianjieTheaterAd", "request placement=" + TheaterAdPolicy.PLACEMENT_ID);
        ad = new UnifiedInterstitialAD(activity, TheaterAdPolicy.PLACEMENT_ID, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                if (!current(id)) {
                    return;
                }
                // presenting is set before showing so the pending timeout no longer ends the
                // request.
                if (trustedDocument() && host.foreground() && ad.isValid()) {
                    presenting = true;
                    ad.showFullScreenAD(activity);
                    return;
                }
                finish("cancelled", -1);
            }

            @Override
            public void onNoAD(AdError error) {
                // The SDK error code becomes the reply's code.
                if (current(id)) finish("failed", error.getErrorCode());
            }

            @Override
            public void onADOpened() {
                if (current(id)) presenting = true;
            }

            @Override
            public void onADExposure() {
                if (current(id)) {
                    exposed = true;
                    main.removeCallbacks(timeout);
                    Log.i("LianjieTheaterAd", "exposed");
                }
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                // A close replies with code 0; other endings use -1 or the SDK error code.
                if (current(id)) finish("closed", 0);
            }

            @Override
            public void onRenderSuccess() {
            }

            @Override
            public void onRenderFail() {
                if (current(id)) finish("render_failed", -1);
            }

            @Override
            public void onVideoCached() {
            }
        });
        ad.loadFullScreenAD();
    }

    public void navigationStarted() {
        // Navigation cancels a pending request but not one whose ad is already presenting.
        if (callback != null && !presenting) finish("cancelled", -1);
    }

    public void destroy() {
        // disposed is set first, so SDK callbacks arriving later fail current().
        disposed = true;
        finish("cancelled", -1);
    }

    private void finish(String state, int code) {
        // The reply fields are copied and all per-request state is reset before replying, so a
        // caller that issues a new request from inside reply finds the slot free.
        main.removeCallbacks(timeout);
        final Result currentCallback = callback;
        final String currentRequestId = requestId;
        final boolean currentExposed = exposed;
        callback = null;
        requestId = null;
        documentUrl = null;
        presenting = false;
        exposed = false;
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        if (currentCallback != null) {
            reply(currentCallback, currentRequestId, currentExposed, state, code);
        }
    }

    private static void reply(Result result, String requestId, boolean shown, String state, int code) {
        // A null result is ignored; JSON errors while building the reply send nothing.
        if (result == null) return;
        try {
            final JSONObject value = new JSONObject();
            value.put("requestId", requestId);
            value.put("shown", shown);
            value.put("state", state);
            value.put("code", code);
            result.reply(value.toString());
        } catch (Exception ignored) {
        }
    }
}
