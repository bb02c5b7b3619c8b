/*
 * registerDeviceToken builds the body once, opens a new registration generation and posts with the
 * uid and token of that moment. When a post fails, PushRegistrationSession gives a delay. A
 * non-negative delay schedules the same body again on the main thread, but only if the session
 * accepts the captured generation, uid and token against the current ones. unRegisterDeviceToken
 * cancels the session first, then asks the server to drop the device ID and ignores the result.
 */
package com.chat.push.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.WKConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.net.IRequestResultListener;
import com.chat.base.net.entity.CommonResponse;
import com.chat.push.HonorPushRegistration;

import java.util.UUID;

/**
 * Hands this device's push token to the API for the signed-in user, retrying a failed post while
 * that session is still current, and takes it back on sign-out.
 */
public class PushModel extends WKBaseModel {
    private final PushRegistrationSession session = new PushRegistrationSession();
    /**
     * Retries are posted on the main looper. cancel does not remove delayed runnables; the session
     * check inside each one drops it instead.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PushModel() {
    }

    private static class PushModelBinder {
        static final PushModel instance = new PushModel();
    }

    public static PushModel getInstance() {
        return PushModelBinder.instance;
    }

    /** deviceType names the push service, e.g. "app-honor"; bundleId is the app's package. */
    public void registerDeviceToken(String token, String bundleId, String deviceType) {
        JSONObject body = new JSONObject();
        body.put("device_id", deviceId());
        body.put("device_token", token);
        body.put("device_type", deviceType);
        body.put("bundle_id", bundleId);
        // The first post is attempt 0, and each retry passes attempt + 1, so retryDelay sees how
        // many tries came before.
        post(body, session.begin(), WKConfig.getInstance().getUid(), WKConfig.getInstance().getToken(), 0);
    }

    private void post(JSONObject body, long generation, String uid, String token, int attempt) {
        request(createService(PushService.class).registerAppToken(body), new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
            }

            @Override
            public void onFail(int code, String msg) {
                long delay = PushRegistrationSession.retryDelay(attempt, code);
                // A negative delay ends the retries: the failure is dropped and nothing more is
                // scheduled.
                if (delay < 0) return;
                handler.postDelayed(() -> {
                    if (session.isCurrent(generation, uid, token,
                            WKConfig.getInstance().getUid(), WKConfig.getInstance().getToken())) {
                        // The same body object is resent, so device_id and device_token stay the
                        // same across attempts.
                        post(body, generation, uid, token, attempt + 1);
                    }
                }, delay);
            }
        });
    }

    /** On sign-out: pending registrations stop and the server forgets this device's token. */
    public void unRegisterDeviceToken() {
        // Cancelling first lets the session reject retries still queued from earlier
        // registrations.
        session.cancel();
        HonorPushRegistration.cancel();
        request(createService(PushService.class).unRegisterAppToken(deviceId()), new IRequestResultListener<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * A random UUID is created on first use and stored under push_device_id. Register and
     * unregister then send the same ID on later calls and later launches.
     */
    private static String deviceId() {
        String id = WKSharedPreferencesUtil.getInstance().getSP("push_device_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            WKSharedPreferencesUtil.getInstance().putSP("push_device_id", id);
        }
        return id;
    }
}
