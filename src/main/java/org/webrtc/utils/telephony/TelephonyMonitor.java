/*
 * Start-and-stop contract for watching phone call state and reporting it to a CallStateListener.
 */
package org.webrtc.utils.telephony;

import android.content.Context;

/**
 * 接口定义：监听类型状态
 */
public interface TelephonyMonitor {
    void stop();
    void start(Context context, CallStateListener callStateListener);
}
