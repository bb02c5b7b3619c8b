// Stand-in for the ad SDK (com.qq.e), an ad service that is not rebuilt: it starts, and every ad request answers "no ad".
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private GDTAdSdk() {
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception error);
    }

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        // Always succeeds at once, unlike the SDK, which can call onStartFailed.
        listener.onStartSuccess();
    }
}
