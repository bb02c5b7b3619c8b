package org.webrtc.utils.telephony;

/**
 * 事件回调接口
 */
public interface CallStateListener {
    //空闲
    void onIdle();

    //呼叫
    void onRinging();

    //通话中
    void onOffhook();
}
