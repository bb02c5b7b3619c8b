/*
 * Keeps one direct ByteBuffer per audio source and delivers each frame from it to a single
 * registered observer. getBuffer hands a source's buffer out, cleared for writing unless
 * physicalConfigEnabled is set. Each dispatch method then takes bufferLock, copies size bytes out
 * into a fresh array, and wraps that array with the frame metadata. It calls the observer and
 * writes the array back into the buffer. Changes the observer makes to the array therefore land in
 * the shared buffer. Per source, the buffer field is only ever shared between getBuffer and the
 * matching dispatch method.
 */
package com.alivc.rtc;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class AudioFrameDispatcher {
    /**
     * Minimum capacity of every per-source buffer; a 100-byte frame still gets a 2048-byte buffer.
     */
    private static final int DEFAULT_BUFFER_SIZE = 2048;

    /**
     * Created lazily and replaced, never resized, when a larger frame arrives; content and
     * position of the old buffer are not carried over.
     */
    private ByteBuffer playbackBuffer;
    private ByteBuffer remoteUserBuffer;
    private ByteBuffer capturedBuffer;
    private ByteBuffer publishBuffer;
    private ByteBuffer mixedAllBuffer;
    private ByteBuffer processCapturedBuffer;

    /**
     * Held for a frame's whole copy-out, callback and copy-back, so setObserver waits for any
     * frame in progress; getBuffer does not take it.
     */
    private final Object bufferLock = new Object(); // 线程安全
    /**
     * While null, every dispatch method returns at once without allocating or touching its buffer.
     */
    private AliRtcEngine.AliRtcAudioFrameObserver observer = null;

    public AudioFrameDispatcher() {
    }

    // ========== Buffer 管理 ==========

    public ByteBuffer ensureBuffer(ByteBuffer buffer) {
        // Requires only 2048 bytes, so any existing buffer of at least that capacity is reused as
        // it is.
        return ensureBuffer(buffer, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Returns the given buffer when it is non-null and holds at least size bytes, otherwise a new
     * one; callers must store the result back in their field. Example: null with size 1000 gives
     * 2048 bytes, a 2048 buffer with size 3840 gives a new 3840-byte buffer.
     */
    public ByteBuffer ensureBuffer(ByteBuffer buffer, int size) {
        if (buffer == null || buffer.capacity() < size) {
            // The buffer starts at 2048 bytes and is replaced by a larger one when a frame does not
            // fit, so limit(size) stays within its capacity. The native writer fills the new buffer
            // from the next getBuffer on; the frame that grew it reaches the observer unfilled.
            buffer = ByteBuffer.allocateDirect(Math.max(DEFAULT_BUFFER_SIZE, size));
        }
        return buffer;
    }

    /**
     * Grows the source's buffer to at least 2048 bytes first. When physicalConfigEnabled is true,
     * position and limit stay as the last dispatch left them: position 0 and limit equal to that
     * frame's size.
     */
    public ByteBuffer getBuffer(boolean physicalConfigEnabled, AliRtcEngine.AliRtcAudioSource audioSource) {
        switch (audioSource) {
            case AliRtcAudioSourceCaptured:
                capturedBuffer = ensureBuffer(capturedBuffer);
                if (!physicalConfigEnabled) {
                    ((Buffer) capturedBuffer).clear();
                }
                return capturedBuffer;
            case AliRtcAudioSourceProcessCaptured:
                processCapturedBuffer = ensureBuffer(processCapturedBuffer);
                if (!physicalConfigEnabled) {
                    ((Buffer) processCapturedBuffer).clear();
                }
                return processCapturedBuffer;
            case AliRtcAudioSourcePub:
                publishBuffer = ensureBuffer(publishBuffer);
                if (!physicalConfigEnabled) {
                    ((Buffer) publishBuffer).clear();
                }
                return publishBuffer;
            case AliRtcAudioSourcePlayback:
                playbackBuffer = ensureBuffer(playbackBuffer);
                if (!physicalConfigEnabled) {
                    ((Buffer) playbackBuffer).clear();
                }
                return playbackBuffer;
            case AliRtcAudioSourceMixedAll:
                mixedAllBuffer = ensureBuffer(mixedAllBuffer);
                if (!physicalConfigEnabled) {
                    ((Buffer) mixedAllBuffer).clear();
                }
                return mixedAllBuffer;
            case AliRtcAudioSourceRemoteUser:
                remoteUserBuffer = ensureBuffer(remoteUserBuffer);
                if (!physicalConfigEnabled) {
                    ((Buffer) remoteUserBuffer).clear();
                }
                return remoteUserBuffer;
        }
        // Only reached for a source with no case above; the caller then gets null instead of a
        // buffer.
        return null;
    }

    // ========== 音频数据分发 ==========

    public void dispatchCapturedAudio(
            long dataPtr,
            int numSamples,
            int bytesPerSample,
            int numChannels,
            int samplesPerSec,
            int size,
            boolean physicalConfigEnabled) {
        synchronized (bufferLock) {
            // A size of 0 or below skips the frame entirely, as does a missing observer.
            if (observer != null && size > 0) {
                // Growing must come before limit(size), because a limit beyond capacity throws.
                capturedBuffer = ensureBuffer(capturedBuffer, size);
                byte[] rawAudioData = new byte[size];
                ((Buffer) capturedBuffer).limit(size);
                // Reads size bytes from the current position, so the buffer is expected at
                // position 0. Example: size 1920 fills the array with bytes 0 to 1919, and flip
                // then leaves position 0, limit 1920.
                capturedBuffer.get(rawAudioData);
                ((Buffer) capturedBuffer).flip();

                // The observer sees both the native pointer and the Java copy of the bytes.
                AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
                audioFrame.dataPtr = dataPtr;
                audioFrame.data = rawAudioData;
                audioFrame.numSamples = numSamples;
                audioFrame.bytesPerSample = bytesPerSample;
                audioFrame.numChannels = numChannels;
                audioFrame.samplesPerSec = samplesPerSec;
                // On this path physicalConfigEnabled, not a mute flag, is what fills
                // generatedMuteFrame.
                audioFrame.generatedMuteFrame = physicalConfigEnabled;

                if (observer != null) {
                    observer.onCapturedAudioFrame(audioFrame);
                }

                // The copy-back must follow the callback so edits to frame.data reach the buffer;
                // the final flip leaves position 0 and limit size.
                capturedBuffer.put(rawAudioData);
                ((Buffer) capturedBuffer).flip();
            }
        }
    }

    /**
     * Passing null stops delivery for all sources from the next frame on.
     */
    public void setObserver(AliRtcEngine.AliRtcAudioFrameObserver observer) {
        synchronized (bufferLock) {
            this.observer = observer;
        }
    }

    public void dispatchRemoteUserAudio(
            String userId,
            long dataPtr,
            int numSamples,
            int bytesPerSample,
            int numChannels,
            int samplesPerSec,
            int streamIndex,
            int size,
            boolean isMuted) {
        synchronized (bufferLock) {
            if (observer != null && size > 0) {
                // Same copy-out, callback and copy-back sequence as the captured path; streamIndex
                // and the user id are passed on to the observer.
                remoteUserBuffer = ensureBuffer(remoteUserBuffer, size);
                byte[] rawAudioData = new byte[size];
                ((Buffer) remoteUserBuffer).limit(size);
                remoteUserBuffer.get(rawAudioData);
                ((Buffer) remoteUserBuffer).flip();

                AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
                audioFrame.dataPtr = dataPtr;
                audioFrame.data = rawAudioData;
                audioFrame.numSamples = numSamples;
                audioFrame.bytesPerSample = bytesPerSample;
                audioFrame.numChannels = numChannels;
                audioFrame.samplesPerSec = samplesPerSec;
                audioFrame.streamIndex = streamIndex;
                audioFrame.generatedMuteFrame = isMuted;

                if (observer != null) {
                    observer.onRemoteUserAudioFrame(userId, audioFrame);
                }

                remoteUserBuffer.put(rawAudioData);
                ((Buffer) remoteUserBuffer).flip();
            }
        }
    }

    public void dispatchMixedAllAudio(
            long dataPtr,
            int numSamples,
            int bytesPerSample,
            int numChannels,
            int samplesPerSec,
            int size,
            boolean isMuted) {
        synchronized (bufferLock) {
            if (observer != null && size > 0) {
                // Same sequence as the captured path, on the mixed-all buffer, with isMuted as
                // generatedMuteFrame.
                mixedAllBuffer = ensureBuffer(mixedAllBuffer, size);
                byte[] rawAudioData = new byte[size];
                ((Buffer) mixedAllBuffer).limit(size);
                mixedAllBuffer.get(rawAudioData);
                ((Buffer) mixedAllBuffer).flip();

                AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
                audioFrame.dataPtr = dataPtr;
                audioFrame.data = rawAudioData;
                audioFrame.numSamples = numSamples;
                audioFrame.bytesPerSample = bytesPerSample;
                audioFrame.numChannels = numChannels;
                audioFrame.samplesPerSec = samplesPerSec;
                audioFrame.generatedMuteFrame = isMuted;

                if (observer != null) {
                    observer.onMixedAllAudioFrame(audioFrame);
                }

                mixedAllBuffer.put(rawAudioData);
                ((Buffer) mixedAllBuffer).flip();
            }
        }
    }

    public void dispatchPlaybackAudio(
            long dataPtr,
            int numSamples,
            int bytesPerSample,
            int numChannels,
            int samplesPerSec,
            int size,
            boolean isMuted) {
        synchronized (bufferLock) {
            if (observer != null && size > 0) {
                // Same sequence as the captured path, on the playback buffer.
                playbackBuffer = ensureBuffer(playbackBuffer, size);
                byte[] rawAudioData = new byte[size];
                ((Buffer) playbackBuffer).limit(size);
                playbackBuffer.get(rawAudioData);
                ((Buffer) playbackBuffer).flip();

                AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
                audioFrame.dataPtr = dataPtr;
                audioFrame.data = rawAudioData;
                audioFrame.numSamples = numSamples;
                audioFrame.bytesPerSample = bytesPerSample;
                audioFrame.numChannels = numChannels;
                audioFrame.samplesPerSec = samplesPerSec;
                audioFrame.generatedMuteFrame = isMuted;

                if (observer != null) {
                    observer.onPlaybackAudioFrame(audioFrame);
                }

                playbackBuffer.put(rawAudioData);
                ((Buffer) playbackBuffer).flip();
            }
        }
    }

    public void dispatchProcessCapturedAudio(
            long dataPtr,
            int numSamples,
            int bytesPerSample,
            int numChannels,
            int samplesPerSec,
            int size,
            boolean isMuted) {
        synchronized (bufferLock) {
            if (observer != null && size > 0) {
                // Same sequence as the captured path, on the processed-capture buffer.
                processCapturedBuffer = ensureBuffer(processCapturedBuffer, size);
                byte[] rawAudioData = new byte[size];
                ((Buffer) processCapturedBuffer).limit(size);
                processCapturedBuffer.get(rawAudioData);
                ((Buffer) processCapturedBuffer).flip();

                AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
                audioFrame.dataPtr = dataPtr;
                audioFrame.data = rawAudioData;
                audioFrame.numSamples = numSamples;
                audioFrame.bytesPerSample = bytesPerSample;
                audioFrame.numChannels = numChannels;
                audioFrame.samplesPerSec = samplesPerSec;
                audioFrame.generatedMuteFrame = isMuted;

                if (observer != null) {
                    observer.onProcessCapturedAudioFrame(audioFrame);
                }

                processCapturedBuffer.put(rawAudioData);
                ((Buffer) processCapturedBuffer).flip();
            }
        }
    }

    public void dispatchPublishAudio(
            long dataPtr,
            int numSamples,
            int bytesPerSample,
            int numChannels,
            int samplesPerSec,
            int size,
            boolean isMuted) {
        synchronized (bufferLock) {
            if (observer != null && size > 0) {
                // Same sequence as the captured path, on the publish buffer.
                publishBuffer = ensureBuffer(publishBuffer, size);
                byte[] rawAudioData = new byte[size];
                ((Buffer) publishBuffer).limit(size);
                publishBuffer.get(rawAudioData);
                ((Buffer) publishBuffer).flip();

                AliRtcEngine.AliRtcAudioFrame audioFrame = new AliRtcEngine.AliRtcAudioFrame();
                audioFrame.dataPtr = dataPtr;
                audioFrame.data = rawAudioData;
                audioFrame.numSamples = numSamples;
                audioFrame.bytesPerSample = bytesPerSample;
                audioFrame.numChannels = numChannels;
                audioFrame.samplesPerSec = samplesPerSec;
                audioFrame.generatedMuteFrame = isMuted;

                if (observer != null) {
                    observer.onPublishAudioFrame(audioFrame);
                }

                publishBuffer.put(rawAudioData);
                ((Buffer) publishBuffer).flip();
            }
        }
    }
}
