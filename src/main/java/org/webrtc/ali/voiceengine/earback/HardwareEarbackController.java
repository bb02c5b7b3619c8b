package org.webrtc.ali.voiceengine.earback;

/**
 * 外设耳返相关功能接口
 */
public interface  HardwareEarbackController {
    // 注册耳返内核需要的资源
    void init();

    // 释放耳返内核所需要的资源
    void destroy();

    // 查询手机是否支持外设耳返功能
    boolean isSupported();

    // 打开外设耳返功能
    int enable(boolean enable);

    // 设置外设耳返音量
    int setVolume(int value);
}
