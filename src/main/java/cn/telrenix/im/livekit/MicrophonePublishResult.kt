/*
 * Publish outcomes: verified on, attempts exhausted, or abandoned once shouldContinue failed.
 */
package cn.telrenix.im.livekit

internal enum class MicrophonePublishResult {
    PUBLISHED,
    FAILED,
    SUPERSEDED,
}
