/*
 * Call-state monitor for Android S and later that registers itself as a TelephonyCallback with the
 * system TelephonyManager and maps each reported call state onto the idle, ringing or off-hook
 * method of the listener given to start. start stores the context and listener before registering,
 * and stop unregisters before clearing them, because registration and unregistration read the
 * stored context.
 */
package org.webrtc.utils.telephony.impl;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.webrtc.utils.PermissionUtils;
import org.webrtc.utils.telephony.TelephonyMonitor;

public class TelephonyCallbackImpl extends TelephonyCallback implements TelephonyMonitor, TelephonyCallback.CallStateListener {
    private Context context = null;

    // 全名引用，避免与继承的 TelephonyCallback.CallStateListener 冲突
    private org.webrtc.utils.telephony.CallStateListener listener = null;

    @Override
    public void stop() {
        updateListening(false);

        listener = null;
        context = null;
    }

    @Override
    public void start(Context context, org.webrtc.utils.telephony.CallStateListener listener) {
        this.context = context;
        this.listener = listener;

        // Registration quietly does nothing if the context is null, READ_PHONE_STATE is not
        // granted (only logged) or no telephony service is found; the listener then hears no
        // state.
        updateListening(true);
    }

    @Override
    public void onCallStateChanged(int state) {
        dispatchCallState(state);
    }

    private void updateListening(boolean listen) {
        // Read once into a local so a concurrent stop clearing the field cannot change it between
        // the null check and its use.
        Context context = this.context;
        if (context == null) {
            return;
        }

        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            Log.e("TelephonyCallbackImpl", "lack of READ_PHONE_STATE permission");
            return;
        }

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }

        //TelephonyCallback方式的监听是根据上下文获取的
        if (listen){
            // Callbacks are delivered on the context's main executor, so the listener methods run
            // on the main thread.
            tm.registerTelephonyCallback(context.getMainExecutor(),this);
        }else{
            tm.unregisterTelephonyCallback(this);
        }
    }

    private void dispatchCallState(int state) {
        // Local copy for the same reason as in updateListening: stop may null the field while a
        // callback is in flight.
        org.webrtc.utils.telephony.CallStateListener listener = this.listener;
        if (listener == null) {
            return;
        }

        // Any state value other than these three constants is ignored.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                listener.onIdle();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                listener.onRinging();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                listener.onOffhook();
                break;
        }
    }
}
