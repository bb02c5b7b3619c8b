package cn.telrenix.im.livekit

internal fun <P> reconcileReconnectedMicrophone(
    publications: List<P>,
    desiredEnabled: Boolean,
    shouldContinue: () -> Boolean,
    setMuted: (P, Boolean) -> Unit,
): ReconnectedMicrophoneResult {
    // Checked before any publication is touched so a superseded reconnect never changes mute
    // state.
    if (!shouldContinue()) return ReconnectedMicrophoneResult.SUPERSEDED
    // An empty list means the SDK has not republished yet; the caller may retry.
    if (publications.isEmpty()) return ReconnectedMicrophoneResult.WAITING_FOR_SDK

    // The microphone publication must be unique; ambiguous ownership is left untouched.
    if (publications.size != 1) return ReconnectedMicrophoneResult.DUPLICATE

    // The mute SDK API is inverted: enabling the microphone means muted=false.
    setMuted(publications.single(), !desiredEnabled)
    return ReconnectedMicrophoneResult.RESTORED
}
