/*
 * Lazily created singleton held by a nested holder class. Its init loads the native library and
 * then initializes AndroidUtilities with the given application. A failed library load is only
 * printed, so initialization still continues.
 */
package org.telegram;

import android.app.Application;

import org.telegram.messenger.AndroidUtilities;

public class RlottieApplication {

    private RlottieApplication() {
    }

    public static RlottieApplication getInstance() {
        return RlottieApplicationBinder.Rlottie;
    }

    private static class RlottieApplicationBinder {
        static final RlottieApplication Rlottie = new RlottieApplication();
    }

    /**
     * 初始化
     */
    public void init(Application application) {
        try {
            System.loadLibrary("tmessages.40");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AndroidUtilities.init(application);
    }
}
