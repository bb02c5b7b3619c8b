/*
 * Defines the topic and payload that mark a microphone-repair request, and checks incoming
 * messages against them.
 */
package cn.telrenix.im.livekit

object CallAudioRepairProtocol {
    const val TOPIC = "changji.call.audio-repair.v1"
    /**
     * This is a getter, so each access builds a fresh array that callers cannot share.
     */
    val requestPayload get() = "repair-microphone:v1".toByteArray()

    /**
     * Both the topic and the exact bytes must match, and a null topic gives false.
     */
    fun isRepairRequest(topic: String?, payload: ByteArray): Boolean =
        topic == TOPIC && payload.contentEquals(requestPayload)
}
