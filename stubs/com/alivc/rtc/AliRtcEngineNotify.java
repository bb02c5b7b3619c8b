// Stand-in for the RTC engine SDK (com.alivc.rtc), not served and native: a plain device stand-in keeping its state in memory.
package com.alivc.rtc;

/**
 * Engine notifications about the channel and the media (remote users, first packets, statistics,
 * audio effects, authorization). Every method does nothing unless overridden; the stand-in calls
 * each on the main looper. Where the engine reports through the richest overload, the default of
 * that overload hands the event on to the simpler one.
 */
public class AliRtcEngineNotify {
    /** A remote user came into the channel. */
    public void onRemoteUserOnLineNotify(String userId, int elapsed) { }

    /** A remote user left the channel. */
    public void onRemoteUserOffLineNotify(String userId, AliRtcEngine.AliRtcUserOfflineReason reason) { }

    /** The tracks a remote user publishes changed. */
    public void onRemoteTrackAvailableNotify(String userId, AliRtcEngine.AliRtcAudioTrack audioTrack,
                                             AliRtcEngine.AliRtcVideoTrack videoTrack) { }

    public void onFirstAudioPacketSent(String channel, int elapsed) { }

    /** Called by the engine; by default hands microphone packets on to the overload without a track. */
    public void onFirstAudioPacketSent(String channel, AliRtcEngine.AliRtcAudioTrack track, int elapsed) {
        if (track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackMic || track == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackBoth) {
            onFirstAudioPacketSent(channel, elapsed);
        }
    }

    public void onFirstVideoPacketSent(String channel, AliRtcEngine.AliRtcVideoTrack track, int elapsed) { }

    public void onRtcLocalAudioStats(AliRtcEngine.AliRtcLocalAudioStats stats) { }

    public void onRtcLocalVideoStats(AliRtcEngine.AliRtcLocalVideoStats stats) { }

    public void onAliRtcStats(AliRtcEngine.AliRtcStats stats) { }

    public void onAudioEffectFinished(int soundId) { }

    public void onAuthInfoWillExpire() { }

    public void onAuthInfoExpired() { }

    public void onBye(int code) { }

    public void onAudioFocusChange(int focusChange) { }
}
