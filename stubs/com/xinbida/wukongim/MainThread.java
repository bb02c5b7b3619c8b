// Stand-in for the IM SDK (com.xinbida.wukongim), not served: keeps messages, channels and commands in memory.
package com.xinbida.wukongim;

import android.os.Handler;
import android.os.Looper;

/** Runs listener callbacks on the main looper: at once when already there, else posted to it. */
final class MainThread {
    private MainThread() {
    }

    static void run(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }
}
