/*
 * Three outcomes; each constant's ordinal follows its declaration order.
 */
package cn.telrenix.im.livekit

enum class VideoTrackBindingResult {
    RENDERED,
    FAILED,
    SUPERSEDED,
}
