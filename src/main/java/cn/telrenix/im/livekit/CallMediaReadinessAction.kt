/*
 * Possible outcomes when judging whether call media is ready.
 */
package cn.telrenix.im.livekit

enum class CallMediaReadinessAction {
    NONE,
    MARK_CONNECTED,
    REQUEST_RECOVERY
}
