/*
 * Picks a call-state monitor suited to the running Android version on each start and forwards stop
 * to it. A fresh monitor is created on every start, and stop clears it so repeated stop calls do
 * nothing.
 */
package org.webrtc.utils.telephony;

import android.content.Context;
import android.os.Build;

import org.webrtc.utils.telephony.impl.TelephonyCallbackImpl;
import org.webrtc.utils.telephony.impl.TelephonyPhoneStateImpl;

/**
 * 接口实现类
 */
public class TelephonyMonitorManager implements TelephonyMonitor {
    private TelephonyMonitor monitor = null;

    @Override
    public void stop() {
        if (monitor != null) {
            monitor.stop();
        }
        monitor = null;
    }

    @Override
    public void start(Context context, CallStateListener listener) {
        // 根据Android SDK版本自动选择合适的方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            monitor = new TelephonyCallbackImpl();
        }else {
            monitor = new TelephonyPhoneStateImpl();
        }
        monitor.start(context, listener);
    }
}
