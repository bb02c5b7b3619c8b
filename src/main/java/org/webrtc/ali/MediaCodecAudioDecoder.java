/*
 * Wraps an Android MediaCodec audio decoder that native code drives. initDecoder configures the
 * codec, preferring a track format that MediaCodecAudioDemuxer stored under the same key, and
 * registers the direct read buffer with native. Each decodeDataInputOutput call queues at most one
 * input packet or an end marker, then drains at most one output buffer. The PCM from that buffer
 * is copied into the shared buffer in chunks and native is notified once per chunk. The end flags
 * and retry count are shared between the input and output paths, and flushCache and releaseDecoder
 * reset parts of that state.
 */
package org.webrtc.ali;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.utils.AlivcLog;

public class MediaCodecAudioDecoder {
	/**
	 * Number of empty output polls in a row allowed on Meizu or Vivo devices before the output is
	 * treated as ended.
	 */
	private static int MAX_DECODER_RETRY_COUNT = 64;
	private static String TAG = "MediaCodecAudioDecoder";
	private Context context_ = null;
	private boolean inputStreamEnd_ = false;
	private boolean outputStreamEnd_ = false;
	private static int DECODE_READ_BUFFER_SIZE = 96 * 1024;
	/**
	 * Direct buffer whose address native caches in initDecoder; each chunk handed to native is at
	 * most DECODE_READ_BUFFER_SIZE bytes.
	 */
	private ByteBuffer decodeReadBuffer_ = ByteBuffer.allocateDirect(DECODE_READ_BUFFER_SIZE);
	private MediaCodec mediaCodec_ = null;
	private ByteBuffer inputBuffers_[];
	private ByteBuffer outputBuffers_[];
	/**
	 * Format reported to native with every chunk; it is refreshed from the codec's output format
	 * before each copy.
	 */
	private int sampleRate_ = 48000;
	private int channels_ = 2;
	private int retryCount_ = 0;
	private long nativeAudioCodec_ = 0;
	private boolean isMeizu_ = false;
	private boolean isVivo_ = false;
	private boolean isMeizuMX4_ = false;
	/**
	 * Reused by every dequeueOutputBuffer call and holds the flags and presentation time of the
	 * last dequeued buffer.
	 */
	MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

	public MediaCodecAudioDecoder() {
		context_ = b.a();
		// Brand and manufacturer are matched case-insensitively; the MX4 flag also needs the exact
		// model string.
		isMeizu_ = Build.BRAND.toLowerCase().contains("meizu") || Build.MANUFACTURER.toLowerCase().contains("meizu");
		isVivo_ = Build.BRAND.toLowerCase().contains("vivo") || Build.MANUFACTURER.toLowerCase().contains("vivo");
		isMeizuMX4_ = (isMeizu_ && Build.MODEL.equals("MX4"))?true:false;
	}

	/**
	 * Stores the codec's current channel count and sample rate and returns true if either differs
	 * from the stored value; on an exception the old values stay and false is returned.
	 */
	private boolean checkAudioForamtChange() {
		try {
			MediaFormat format = mediaCodec_.getOutputFormat();
			int tmp_channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			int tmp_sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			boolean changed = false;
			if (sampleRate_ != tmp_sampleRate || channels_ != tmp_channels) {
				changed = true;
			}
			sampleRate_ = tmp_sampleRate;
			channels_ = tmp_channels;
			return changed;
		} catch (Exception e) {
			AlivcLog.e(TAG, "Failed to get new audio format!");
		}
		return false;
	}

	/**
	 * Splits one decoded buffer into chunks that fit the shared buffer and notifies native after
	 * each chunk is copied.
	 */
	private void copyToReadBuffer(ByteBuffer outputBuffer, int length) {
		try{
			ByteBuffer buffer = outputBuffer;
			boolean tooLarge = false;
			int offset = 0;
			checkAudioForamtChange();
			AlivcLog.e(TAG, "output buffer len="+length+", limit="+outputBuffer.limit());
			// Example: length 204800 gives chunks of 98304, 98304 and 8192 bytes, with offset
			// going 0, 98304, 196608, 204800.
			while (offset < length) {
				int size = length - offset;
				if (size > DECODE_READ_BUFFER_SIZE) {
					size = DECODE_READ_BUFFER_SIZE;
					tooLarge = true;
				}
				// Once a chunk has been capped, every later chunk also narrows the source to
				// offset..offset+size, so put copies exactly size bytes; a buffer that fits is
				// copied whole from its current position.
				if (tooLarge) {
					// 超过缓存，copy到缓存中
					((Buffer) buffer).position(offset);
					((Buffer) buffer).limit(offset + size);
				}
				((Buffer) decodeReadBuffer_).position(0);
				// The destination always starts at 0, so native reads each chunk from the start of
				// the shared buffer.
				decodeReadBuffer_.put(buffer);
				//buffer子类实现为byteBufferDirect故跟native共享同一个空间，直接通过地址对其内容进行读写操作
				nativeDataBufferIsReady(size, sampleRate_, channels_, nativeAudioCodec_);
				offset += size;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls for one output buffer without waiting. Returns -1 once the output has ended or on an
	 * exception, and 0 otherwise, whether or not data came out.
	 */
	private int decodeDataOutput() {
		try {
			if (outputStreamEnd_) {
				return -1;
			}
			int outputBufferIndex = mediaCodec_.dequeueOutputBuffer(info, 0);
			// With timeout 0 an empty poll is normal. Only on Meizu or Vivo does a run of 64 such
			// polls end the output; on other devices the counter just grows.
			if(outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER){
				retryCount_++;
				if(retryCount_ >= MAX_DECODER_RETRY_COUNT && (isMeizu_||isVivo_)) {
					AlivcLog.e(TAG, "Failed to dequeueBuffer trycount="+retryCount_+" presentationTime="+info.presentationTimeUs);
					retryCount_ = 0;
					outputStreamEnd_ = true;
				}
			}
			// A delivered buffer resets the run, and the end-of-stream buffer is still copied out
			// before the output counts as ended.
			if (outputBufferIndex >= 0){
				retryCount_ = 0;
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					outputStreamEnd_ = true;
					AlivcLog.e(TAG, "output buffer end");
				}
				ByteBuffer outputBuffer = mediaCodec_.getOutputBuffer(outputBufferIndex);
				int limit = outputBuffer.limit();
				copyToReadBuffer(outputBuffer, limit);
				// The buffer is released only after copying, because the codec may refill it
				// afterwards; false means it is not rendered.
				mediaCodec_.releaseOutputBuffer(outputBufferIndex, false);
			}
			return 0;
		} catch (Exception e) {
			AlivcLog.e(TAG, "Failed to decode data!");
			e.printStackTrace();
			return -1;
		}		
	}

	/**
	 * If no input slot is free, the packet is neither queued nor kept, and output is still
	 * drained. Returns -1 on an input failure, otherwise the result of decodeDataOutput.
	 */
	public int decodeDataInputOutput(byte[] data, long presentationTime, int flag, boolean datavalid) {
		// Valid data is always fed, even after the end marker; only invalid calls after the marker
		// skip the input step.
		if(datavalid || !inputStreamEnd_) {
			try {
				int inputBufferIndex = mediaCodec_.dequeueInputBuffer(0);
				if (inputBufferIndex >= 0) {
					ByteBuffer inputBuffer = mediaCodec_.getInputBuffer(inputBufferIndex);
					if (inputBuffer == null) {
						AlivcLog.e(TAG, "Failed to get input buffer");
						return -1;
					}
					if (!datavalid) {
						mediaCodec_.queueInputBuffer(inputBufferIndex,
								0,
								0,
								0,
								MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						inputStreamEnd_ = true;
						AlivcLog.e(TAG, "input buffer end");
					}
					else {
						((Buffer) inputBuffer).clear();
						// clear puts the packet at offset 0. Data larger than the input buffer
						// makes put throw, and the method returns -1.
						inputBuffer.put(data, 0, data.length);
						mediaCodec_.queueInputBuffer(inputBufferIndex,
								0,
								data.length,
								presentationTime,
								flag);
						AlivcLog.e(TAG, "input buffer len="+data.length+", pts="+presentationTime+", flag="+flag+", limit="+inputBuffer.limit());
					}
				}
			} catch (Exception e) {
				AlivcLog.e(TAG, "Failed to decode data!");
				e.printStackTrace();
				return -1;
			}
		}
		return decodeDataOutput();
	}

	/**
	 * A flush drops queued input and output, and clears the end-of-stream flags and the retry
	 * count.
	 */
	public void flushCache() {
		AlivcLog.e(TAG, "flush decoder");
		try{
			if(mediaCodec_ != null) {
				// If flush throws, the end flags and retry count keep their old values.
				mediaCodec_.flush();
				inputStreamEnd_ = false;
				outputStreamEnd_ = false;
				retryCount_ = 0;
			}
		} catch (Exception e) {
			AlivcLog.e(TAG, "failed to flush");
		}
	}
	
	/**
	 * Returns 0 on success, -6 if no codec was created and -7 on any exception. sampleRate and
	 * channelCount only seed the reported format until the first output format is read.
	 */
	public int initDecoder(String mimeType, int sampleRate, int channelCount, int key) {
		try{
			retryCount_ = 0;
			((Buffer) decodeReadBuffer_).clear();
			AlivcLog.d(TAG, "Init Audio MediaCodec Decoder with mimeType:" + mimeType);
			MediaFormat mediaFormat = MediaCodecAudioDemuxer.getMediaFormat(key);
			if(mediaFormat == null) {
				mediaFormat = MediaFormat.createAudioFormat(mimeType,
						sampleRate, channelCount);
			}
			mediaCodec_ = MediaCodec.createDecoderByType(mimeType);
			if(mediaCodec_ == null) {
				AlivcLog.d(TAG, "Init Audio MediaCodec failed!!!");
				return -6;
			}
			// Only the input end flag is reset here; the output flag is reset by flushCache and
			// releaseDecoder.
			inputStreamEnd_ = false;
			sampleRate_ = sampleRate;
			channels_ = channelCount;

			mediaCodec_.configure(mediaFormat, null, null, 0);
			mediaCodec_.start();
			// Registered after start so native has the buffer address before any chunk is
			// reported.
			nativeCacheDirectBufferAddress(decodeReadBuffer_, nativeAudioCodec_);
		} catch (Exception e) {
			e.printStackTrace();
			return -7;
		}
		return 0;
	}

	public void releaseDecoder() {
		try {
			if (mediaCodec_ != null) {
				mediaCodec_.stop();
				mediaCodec_.release();
				mediaCodec_ = null;
			}
		} catch (Exception e) {
			AlivcLog.e(TAG, "Failed to releaseDecoder file!");
			e.printStackTrace();
		}
		AlivcLog.d(TAG, "releaseDecoder!");
		// Cleared even when stop or release throws; inputStreamEnd_ is left unchanged.
		outputStreamEnd_ = false;
	}

	/**
	 * Both take the nativeAudioCodec_ handle; the first is called after a chunk is in the shared
	 * buffer, and the second registers that buffer.
	 */
	private native void nativeDataBufferIsReady(int size, int sampleRate, int channels, long nativeAudioCodec);
	private native void nativeCacheDirectBufferAddress(ByteBuffer buffer, long nativeAudioCodec);
}
