// Stand-in for Honor's push client (com.hihonor.push.sdk, not served; a device push service):
// it registers nothing; a token is handed on only once a test gives one.
package com.hihonor.push.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private final List<HonorPushCallback<String>> waiting = new ArrayList<>();
    private String token;

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        // Always true here; Honor's client answers false on devices without Honor push support.
        return true;
    }

    public void init(Context context, boolean autoInitEnable) {
    }

    /** Answers the token given, else waits until one is given. */
    public synchronized void getPushToken(HonorPushCallback<String> callback) {
        if (token == null) waiting.add(callback);
        else callback.onSuccess(token);
    }

    /** The push service's token for this device, as a test gives it. */
    public void setPushToken(String token) {
        List<HonorPushCallback<String>> callbacks;
        synchronized (this) {
            this.token = token;
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (HonorPushCallback<String> callback : callbacks) callback.onSuccess(token);
    }
}
