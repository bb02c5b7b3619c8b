/*
 * Holds mutable per-user RTC state: user and channel ids, a subscription flag, the current audio
 * and video tracks, and mute and enable flags, all public and defaulting to null or false.
 */
package com.alivc.live.pusher.rtc;

import com.alivc.rtc.AliRtcEngine;

class RTCUserInfo {
    public String userId = null;
    public String channelId = null;
    public boolean subscribed = false;  // 用户已订阅标志
    public AliRtcEngine.AliRtcAudioTrack currentAudioTrack = null;
    public AliRtcEngine.AliRtcVideoTrack currentVideoTrack = null;

    public boolean audioMuted = false;
    public boolean videoMuted = false;
    public boolean videoEnabled = false;

    @Override
    public String toString() {
        // Labels differ from field names, e.g. subscribed prints as hasSubscribe and videoEnabled
        // as currentVideoEnableStatus.
        return "AlivcRTCUserInfo{" + "userId='" + userId + '\'' + ", channelId='" + channelId + '\'' + ", hasSubscribe=" + subscribed + ", currentAudioTrack=" + currentAudioTrack + ", currentVideoTrack=" + currentVideoTrack + ", currentAudioMuteStatus=" + audioMuted + ", currentVideoMuteStatus=" + videoMuted + ", currentVideoEnableStatus=" + videoEnabled + '}';
    }
}
