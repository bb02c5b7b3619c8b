/*
 * Registers this device with the Honor push service for the logged-in session and hands the
 * resulting push token to PushModel. start checks the device vendor, the configured app ID, the
 * session and SDK support. It then records the uid/token pair and issues a token request tagged
 * with a generation number. Callbacks act only while that generation is current and the session is
 * still allowed. A failure clears the recorded pair so a later start retries. All shared state is
 * read and written under the class lock.
 */
package com.chat.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.chat.base.config.WKConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.push.service.PushModel;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

public final class HonorPushRegistration {

    // Bumped on every new request or cancel so that stale callbacks are ignored.
    private static long generation;
    private static String owner = "";
    private static String authorization = "";

    private HonorPushRegistration() {
    }

    /**
     * Either value matches case-insensitively, so "HONOR" or "Honor" both pass.
     */
    static boolean isHonor() {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * True only when both values are non-empty, equal the current session's uid and token, and the
     * agreement-dialog flag in shared preferences is unset; callbacks re-check it because the
     * session can change while a request is pending.
     */
    static boolean allowed(String uid, String token) {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)
                && TextUtils.equals(uid, WKConfig.getInstance().getUid())
                && TextUtils.equals(token, WKConfig.getInstance().getToken())
                && !WKSharedPreferencesUtil.getInstance().getBoolean("show_agreement_dialog_v2_20260906");
    }

    /**
     * Returns false only when Honor push is unusable here; a session that is not yet allowed, or a
     * pair already requested, still returns true.
     */
    public static synchronized boolean start(Context context) {
        if (!isHonor() || TextUtils.isEmpty(PushKeys.honorAppID)) {
            return false;
        }
        String uid = WKConfig.getInstance().getUid();
        String token = WKConfig.getInstance().getToken();
        if (!allowed(uid, token)) {
            return true;
        }
        HonorPushClient client = HonorPushClient.getInstance();
        if (!client.checkSupportHonorPush(context)) {
            return false;
        }
        // The same pair was already requested and has not failed, so init and a duplicate request
        // are skipped.
        if (TextUtils.equals(owner, uid) && TextUtils.equals(authorization, token)) {
            return true;
        }
        owner = uid;
        authorization = token;
        // Incremented before requesting so callbacks from earlier attempts fail the generation
        // check.
        long attempt = ++generation;
        client.init(context.getApplicationContext(), false);
        request(context.getApplicationContext(), attempt, uid, token);
        return true;
    }

    private static void request(Context context, long attempt, String uid, String token) {
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String registrationToken) {
                synchronized (HonorPushRegistration.class) {
                    // Drops results from a superseded attempt or from a session that changed or
                    // logged out meanwhile; an empty token registers nothing.
                    if (attempt != generation || !allowed(uid, token)) return;
                    if (!TextUtils.isEmpty(registrationToken)) {
                        PushModel.getInstance().registerDeviceToken(
                                registrationToken,
                                context.getPackageName(),
                                "app-honor"
                        );
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                synchronized (HonorPushRegistration.class) {
                    // Only the latest attempt resets the pair, so a stale failure cannot wipe a
                    // newer registration.
                    if (attempt == generation) {
                        owner = "";
                        authorization = "";
                    }
                }
                Log.w("VendorPush", "Honor token failed code=" + errorCode);
            }
        });
    }

    /**
     * Reuses the current generation and pair, so a later cancel or start still invalidates this
     * request; empty recorded values fail allowed and skip it.
     */
    public static synchronized void tokenChanged(Context context) {
        if (!isHonor() || TextUtils.isEmpty(PushKeys.honorAppID) || !allowed(owner, authorization)) return;
        request(context.getApplicationContext(), generation, owner, authorization);
    }

    /**
     * Clearing the pair makes the next start issue a fresh request even for the same session.
     */
    public static synchronized void cancel() {
        generation++;
        owner = "";
        authorization = "";
    }
}
