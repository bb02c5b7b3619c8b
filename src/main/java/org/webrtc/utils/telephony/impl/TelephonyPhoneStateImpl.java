/*
 * Call-state monitor for versions before Android S, using the older PhoneStateListener
 * registration on TelephonyManager. start stores the context and listener and then begins
 * listening for call state. stop switches listening to LISTEN_NONE and then clears both. Each
 * reported state is mapped to onIdle, onRinging or onOffhook on the stored listener.
 */
package org.webrtc.utils.telephony.impl;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.webrtc.utils.PermissionUtils;
import org.webrtc.utils.telephony.CallStateListener;
import org.webrtc.utils.telephony.TelephonyMonitor;

public class TelephonyPhoneStateImpl implements TelephonyMonitor {
    private Context context = null;

    private CallStateListener listener = null;

    //早于Android S的版本
    private PhoneStateListener phoneStateListener = (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            ? new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            dispatchCallState(state);
        }
    } : null;

    @Override
    public void stop() {
        updateListening(false);

        listener = null;
        context = null;
    }

    @Override
    public void start(Context context, CallStateListener listener) {
        this.context = context;
        this.listener = listener;

        updateListening(true);
    }

    private void updateListening(boolean listen) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        PhoneStateListener listener = phoneStateListener;
        if (listener == null) {
            return;
        }

        // Missing READ_PHONE_STATE is only logged; start then leaves the listener unregistered and
        // no callbacks arrive.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            Log.e("TelephonyPhoneStateImpl", "lack of READ_PHONE_STATE permission");
            return;
        }

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }

        if (listen) {
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            // Dropping the PhoneStateListener after unregistering means a later start on this same
            // instance finds it null and does nothing; TelephonyMonitorManager creates a new
            // instance for each start.
            phoneStateListener = null;
        }
    }

    private void dispatchCallState(int state) {
        // Read once into a local so a concurrent stop clearing the field cannot change it between
        // the null check and the call.
        CallStateListener listener = this.listener;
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
