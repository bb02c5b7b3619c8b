/*
 * Tracks whether a publisher has joined and whether each required media kind has real evidence of
 * being sent, and turns that into a phase string or a bitmask of what is missing. begin() resets
 * everything for a new attempt. Callers then feed joined(), state() for publication changes,
 * firstPacket() and the stats methods, and may read phase() or missingEvidence() at any point.
 * Byte counters start at -1, meaning no baseline, so growth is reported only after two valid
 * samples. Changing requirements, publication state or audio confirmation clears the affected
 * evidence so stale samples do not carry over.
 */
package com.chat.base.live;

/** State machine for the publisher's user-visible phase. */
final class LivePublishReadiness {
    /**
     * Upper bound for accepted byte counters (2^50); negative or larger counters make a sample
     * invalid.
     */
    private static final long MAX_MEDIA_BYTES = 1L << 50;
    /**
     * Return codes of audioFreshStats: NONE means the sample was rejected and audio evidence
     * reset, UNCHANGED means no growth was recorded, and ADVANCED means the byte counter rose.
     */
    private static final int FRESH_SAMPLING_NONE = -1;
    private static final int FRESH_SAMPLING_UNCHANGED = 0;
    private static final int FRESH_SAMPLING_ADVANCED = 1;

    private boolean joined;
    private boolean audioRequired = true;
    private boolean videoRequired;
    private boolean captureRequired = true;
    private boolean audioPublished;
    private boolean videoPublished;
    /**
     * Together with observed byte growth, confirmation can mark audio as published without
     * publication state 3.
     */
    private boolean audioConfirmation;
    private boolean audioPacket;
    private boolean videoPacket;
    private boolean audioGrowth;
    private boolean videoGrowth;
    /**
     * Set only by videoStats(), and only when every checked frame rate and dimension is in range.
     */
    private boolean videoEvidence;
    /**
     * Last accepted RTP byte counter, or -1 while no baseline exists.
     */
    private long audioBytes = -1L;
    private long videoBytes = -1L;

    /**
     * Audio is always required after begin; only the video requirement comes from the caller.
     */
    void begin(boolean videoRequired) {
        joined = false;
        this.audioRequired = true;
        this.videoRequired = videoRequired;
        captureRequired = true;
        audioPublished = false;
        videoPublished = false;
        audioConfirmation = false;
        audioPacket = false;
        videoPacket = false;
        audioGrowth = false;
        videoGrowth = false;
        videoEvidence = false;
        audioBytes = -1L;
        videoBytes = -1L;
    }

    void audioConfirmation(boolean confirmed) {
        // A flip in confirmation discards the byte baseline, so growth must be measured again
        // under the new value.
        if (audioConfirmation != confirmed) { audioGrowth = false; audioBytes = -1L; }
        audioConfirmation = confirmed;
    }

    void audioEvidenceLost() {
        audioConfirmation = false; audioPacket = false;
        audioGrowth = false; audioBytes = -1L;
    }

    void requirements(boolean audio, boolean video, boolean capture) {
        // Toggling the audio requirement discards packet and growth evidence but keeps
        // audioPublished.
        if (audioRequired != audio) {
            audioGrowth = false; audioBytes = -1L;
            audioPacket = false;
        }
        // Changing the video requirement also drops videoPublished. A capture-only change (else
        // branch) keeps publication but discards the measured evidence, because videoEvidence
        // depends on captureRequired.
        if (videoRequired != video) {
            videoGrowth = false; videoEvidence = false;
            videoBytes = -1L; videoPacket = false;
            videoPublished = false;
        } else if (captureRequired != capture) {
            videoGrowth = false; videoEvidence = false;
            videoBytes = -1L; videoPacket = false;
        }
        audioRequired = audio;
        videoRequired = video;
        captureRequired = capture;
    }

    private void clearAudio() { audioGrowth = false; audioBytes = -1L; }

    void resetAudioSamples() { audioPacket = false; clearAudio(); }

    private void clearVideo() { videoGrowth = false; videoBytes = -1L; }

    void joined() {
        joined = true;
    }

    /** States 2 and 3 keep the publication; any other state, or leaving 3 once published, drops its evidence. */
    void state(boolean video, int publicationState) {
        // Example: video going from state 3 to state 2 gives replacedPublication true (it was
        // published and is now not 3), so its evidence is cleared even though 2 is a kept state.
        // Going from 2 to 3 keeps it.
        if (video) {
            boolean replacedPublication = publicationState < 2 || publicationState > 3
                    || videoPublished && publicationState != 3;
            videoPublished = publicationState == 3;
            if (replacedPublication) { videoPacket = false; videoEvidence = false; clearVideo(); }
        } else {
            // Only a state outside 2..3 withdraws audio confirmation; moving between 2 and 3 keeps
            // it.
            if (publicationState < 2 || publicationState > 3) audioConfirmation = false;
            boolean replacedPublication = publicationState < 2 || publicationState > 3
                    || audioPublished && publicationState != 3;
            audioPublished = publicationState == 3;
            if (replacedPublication) { audioPacket = false; clearAudio(); }
        }
    }

    void firstPacket(boolean video) {
        if (video) videoPacket = true;
        else audioPacket = true;
    }

    void audioStats(int packets, long rtpBytes, long dtlsAgeMs) {
        // Requires publication or confirmation, a required audio track, an in-range byte count, a
        // DTLS age of 1..Integer.MAX_VALUE ms and at least one packet. On any failure, growth and
        // baseline are cleared but audioPacket is left alone.
        if ((!audioPublished && !audioConfirmation) || !audioRequired
                || !validBytes(rtpBytes) || dtlsAgeMs <= 0L || dtlsAgeMs > Integer.MAX_VALUE || packets <= 0) {
            clearAudio();
            return;
        }
        // The first valid sample only stores a baseline. Example: samples 1000 then 1500 give
        // growth true; 1500 then 1500 gives false.
        audioGrowth = audioBytes >= 0L && rtpBytes > audioBytes;
        audioBytes = rtpBytes;
        // Confirmation plus growth promotes audio to published without a state() call.
        if (audioConfirmation && audioGrowth) audioPublished = true;
    }

    int audioFreshStats(int sampledPackets, long sampledRtpBytes, long sampledDtlsAgeMs) {
        // Unlike audioStats, zero packets and zero age pass validation here; they are then
        // reported as UNCHANGED rather than rejected.
        boolean fresh = (audioPublished || audioConfirmation) && audioRequired
                && validBytes(sampledRtpBytes) && sampledDtlsAgeMs >= 0L
                && sampledDtlsAgeMs <= Integer.MAX_VALUE && sampledPackets >= 0;
        // A rejected sample also drops audioPacket through resetAudioSamples.
        if (!fresh) { resetAudioSamples(); return FRESH_SAMPLING_NONE; }
        if (sampledPackets == 0 || sampledDtlsAgeMs == 0L) return FRESH_SAMPLING_UNCHANGED;
        if (audioBytes < 0L) { audioBytes = sampledRtpBytes; return FRESH_SAMPLING_UNCHANGED; }
        // A non-increasing sample leaves any earlier audioGrowth as it was; this method never
        // clears growth except on rejection.
        if (sampledRtpBytes <= audioBytes) return FRESH_SAMPLING_UNCHANGED;
        audioBytes = sampledRtpBytes; audioGrowth = true;
        if (audioConfirmation) audioPublished = true;
        return FRESH_SAMPLING_ADVANCED;
    }

    void videoSendStats(int packets, long rtpBytes, int framerate) {
        // Video bytes are tracked only while video is in publication state 3, and the frame rate
        // must be 1..1000.
        if (!videoPublished || !validBytes(rtpBytes)
                || packets <= 0 || !validFps(framerate)) { clearVideo(); return; }
        videoGrowth = videoBytes >= 0L && rtpBytes > videoBytes;
        videoBytes = rtpBytes;
    }

    void videoStats(int inputFps, int encodedFps, int sentFps,
                    int inputWidth, int inputHeight, int sentWidth, int sentHeight) {
        // When capture is not required, input rate and size are ignored, but encoded and sent
        // values must still be valid; dimensions must be 1..16384.
        videoEvidence = (!captureRequired || validFps(inputFps) && validDimension(inputWidth)
                && validDimension(inputHeight)) && validFps(encodedFps) && validFps(sentFps)
                && validDimension(sentWidth) && validDimension(sentHeight);
    }

    String phase() {
        if (!joined) return "CONNECTING";
        // Each required kind needs publication plus either a first packet or byte growth, and
        // video also needs videoEvidence.
        if ((audioRequired && (!audioPublished || !audioPacket && !audioGrowth))
                || (videoRequired && (!videoPublished || (!videoPacket && !videoGrowth)
                || !videoEvidence))) return "JOINED";
        return "PUBLISHING";
    }

    /**
     * Bits: 1 not joined, 2 audio unpublished, 4 no audio packet or growth, 8 video unpublished,
     * 16 no video packet or growth, 32 no valid video stats. phase() returns PUBLISHING exactly
     * when this is 0. Example: joined, audio published without packets or growth, video not
     * required, gives 4.
     */
    int missingEvidence() {
        int missing = 0;
        if (!joined) missing |= 1;
        if (audioRequired && !audioPublished) missing |= 2;
        if (audioRequired && !audioPacket && !audioGrowth) missing |= 4;
        if (videoRequired && !videoPublished) missing |= 8;
        if (videoRequired && !videoPacket && !videoGrowth) missing |= 16;
        if (videoRequired && !videoEvidence) missing |= 32;
        return missing;
    }

    private static boolean validDimension(int value) { return value > 0 && value <= 16_384; }
    private static boolean validFps(int value) { return value > 0 && value <= 1_000; }
    private static boolean validBytes(long value) { return value >= 0L && value <= MAX_MEDIA_BYTES; }
}
