// Stand-in for the ad SDK (com.qq.e), an ad service that is not rebuilt: every load answers "no ad".
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public final class UnifiedInterstitialAD {
    /** The code of an answer without an ad. */
    public static final int NO_AD = 5004;
    private final UnifiedInterstitialADListener listener;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String placementId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    /**
     * Always answers onNoAD, unlike the SDK, which requests a real ad.
     */
    public void loadFullScreenAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) listener.onNoAD(new AdError(NO_AD, "no ad"));
        });
    }

    public boolean isValid() {
        return false;
    }

    public void showFullScreenAD(Activity activity) {
    }

    public void destroy() {
        destroyed = true;
    }
}
