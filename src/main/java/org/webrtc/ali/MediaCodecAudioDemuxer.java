/*
 * Opens an audio source with MediaExtractor and passes its compressed samples to native code
 * through a shared direct buffer. initDemuxer resolves the source, which can be an asset path, an
 * android_asset URI, an http URL, a content URI or a plain path. It then selects the first audio
 * track, stores that track's format in a static map under the caller's key for
 * MediaCodecAudioDecoder, seeks, and sends the format and buffer address to native. Each
 * readNextPacket call then delivers one sample until none remain. The other methods move or report
 * the position, and releaseDemuxer frees the extractor and the map entry.
 */
package org.webrtc.ali;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.webrtc.utils.AlivcLog;

public class MediaCodecAudioDemuxer {
	/**
	 * Connect and read timeout for the URL probe, in milliseconds (6000 ms is 6 s).
	 */
	private static int HTTP_REQUEST_TIMEOUT = 6 * 1000;
	private static String TAG = "MediaCodecAudioDemuxer";
	private Context context_ = null;
	private boolean inputStreamEnd_ = false;
	private static int DEMUXER_READ_BUFFER_SIZE = 96 * 1024;
	/**
	 * Direct buffer whose address native caches; each sample is written from position 0.
	 */
	private ByteBuffer demuxerReadBuffer_ = ByteBuffer.allocateDirect(DEMUXER_READ_BUFFER_SIZE);
	private MediaExtractor extractor_ = null;
	private String curMimeType;
	private MediaFormat trackFormat_ = null;
	private int sampleRate_ = 48000;
	private int channels_ = 2;
	private long fileLength_ = 0;
	private long nativeAudioDemuxer_ = 0;
	private boolean isMeizu_ = false;
	private boolean isVivo_ = false;
	private boolean isMeizuMX4_ = false;
	/**
	 * Key of the format this instance stored. Release skips removal when it is 0, so a format
	 * stored under key 0 stays in the map.
	 */
	private int mediaKey = 0;
	/**
	 * Shared by all instances and read by MediaCodecAudioDecoder.initDecoder; storing under an
	 * existing key replaces the earlier format.
	 */
	public static HashMap<Integer,MediaFormat> mediaFormatMap= new HashMap<>();
	
	/**
	 * Returns false if any decoder name contains nvidia (case-insensitive) or listing the codecs
	 * fails, and true otherwise; encoders are skipped and codec types are not inspected.
	 */
	public static boolean isAACSupported() {
		try {
			MediaCodecList mediacodeclist = new MediaCodecList(MediaCodecList.ALL_CODECS);
			MediaCodecInfo[] mediacodecInfo = mediacodeclist.getCodecInfos();
			boolean flag = true;
			MediaCodecInfo[] arrayOfMediaCodecInfo = mediacodecInfo;
			int i = arrayOfMediaCodecInfo.length;
			int j = 0;
			while(j < i) {
				MediaCodecInfo code = arrayOfMediaCodecInfo[j];
				j++;
				
				// nvidia 的解码器视为不支持
				if (!code.isEncoder()&&code.getName().toLowerCase().contains("nvidia")) {
					flag = false;
					break;
				}
			}
			
			return flag;
		} catch (Exception e) {
			AlivcLog.e(TAG, "Failed to get aac decoder");
			e.printStackTrace();
		} 
		return false;
	}

	public static void addMediaFormat(int key, MediaFormat mediaformat){
		AlivcLog.d(TAG,"add media format key"+key);
		mediaFormatMap.put(key,mediaformat);
	}
	
	public static void delMediaFormat(int key){
		AlivcLog.d(TAG,"remove media format key"+key);
		mediaFormatMap.remove(key);	
	}
	
	public static MediaFormat getMediaFormat(int key){
		return (MediaFormat)mediaFormatMap.get(key);
	}
	
	public MediaCodecAudioDemuxer() {
		context_ = b.a();
		isMeizu_ = Build.BRAND.toLowerCase().contains("meizu") || Build.MANUFACTURER.toLowerCase().contains("meizu");
		isVivo_ = Build.BRAND.toLowerCase().contains("vivo") || Build.MANUFACTURER.toLowerCase().contains("vivo");
		// In initDemuxer this flag decides whether MP3 sources are refused.
		isMeizuMX4_ = (isMeizu_ && Build.MODEL.equals("MX4"))?true:false;
	}

	/**
	 * Return codes: 0 success, -1 no Context for an asset or content source, -2 asset or content
	 * open failed, -3 bad HTTP status, -4 timeout, -5 other network error, -6 no audio MIME, -7
	 * any other exception, -8 MP3 on an MX4, -9 null descriptor.
	 */
	public int initDemuxer(String audioName, long startTime, int key) {
		try{
			((Buffer) demuxerReadBuffer_).clear();
			AlivcLog.d(TAG, "open Audio File name:" + audioName);
			// The http prefix test ignores case and also matches https, while the MP3 test accepts
			// only .mp3 or .MP3.
			boolean isUrl = audioName.toLowerCase().startsWith("http");
			boolean isMp3 = (audioName.endsWith(".mp3") || audioName.endsWith(".MP3"))?true:false;
			boolean isAssetFile = audioName.startsWith("/assets/");
			boolean isAssetFile2 = audioName.startsWith("file:///android_asset/");
			boolean isContentResolver = audioName.startsWith("content://");
			extractor_ = new MediaExtractor();
			// The MX4 MP3 refusal is checked before the source type, and a name matching no prefix
			// goes to setDataSource unchanged.
			if(isMeizuMX4_ && isMp3) {
				// 魅族MX4不支持mp3硬件解码
				AlivcLog.e(TAG, " Meizu mx4 does not support mp3 hw decoder:" + audioName);
				return -8;
			} else if (isAssetFile) {
				if(context_ == null)
					return -1;
				// openFd wants a path relative to the assets root, so "/assets/a/b.aac" opens
				// "a/b.aac"; the start offset and length select the asset inside the package file.
				int prefixLen = "/assets/".length();
				try {
					AssetFileDescriptor fd = context_.getAssets().openFd(audioName.substring(prefixLen));
					extractor_.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					fd.close();
				} catch (IOException e) {
					AlivcLog.e(TAG, "Failed to open assert File:" + audioName);
					return -2;
				}
			} else if (isAssetFile2) {
				if(context_ == null)
					return -1;
				int prefixLen = "file:///android_asset/".length();
				try {
					AssetFileDescriptor fd = context_.getAssets().openFd(audioName.substring(prefixLen));
					extractor_.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					fd.close();
				} catch (IOException e) {
					AlivcLog.e(TAG, "Failed to open assert2 File:" + audioName);
					return -2;
				}
			} else if(isUrl) {
				try {
					// setFollowRedirects is a static setting and affects every HttpURLConnection.
					// This connection only probes the status; the extractor opens the URL again on
					// its own.
					HttpURLConnection.setFollowRedirects(true);
					URL tryUrl = new URL(audioName);
					HttpURLConnection conn = (HttpURLConnection) tryUrl.openConnection();
					conn.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
					conn.setReadTimeout(HTTP_REQUEST_TIMEOUT);
					conn.connect();
					int responseCode = conn.getResponseCode();
					// Only 200, 301 and 302 pass the probe.
					if (responseCode != HttpURLConnection.HTTP_OK
							&& responseCode != HttpURLConnection.HTTP_MOVED_PERM
							&& responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
						AlivcLog.e(TAG, "Failed to Connect URL: " + audioName + ", responseCode: " + responseCode);
						return -3;
					}
					extractor_.setDataSource(audioName);
				} catch (SocketTimeoutException e) {
					AlivcLog.e(TAG, "Failed to Connect URL:" + audioName + " timeout!");
					return -4;
				} catch (IOException e) {
					AlivcLog.e(TAG, "Failed to Connect URL:" + audioName + " exception!");
					e.printStackTrace();
					return -5;
				}
			} else if(isContentResolver) {
				if(context_ == null)
					return -1;
				Uri audioUri = Uri.parse(audioName);
				try {
					// Content URIs are opened read-only through the ContentResolver.
					ParcelFileDescriptor fd = context_.getContentResolver().openFileDescriptor(audioUri, "r");
					if(fd == null)
						return -9;
					extractor_.setDataSource(fd.getFileDescriptor());
					fd.close();
				} catch (IOException e) {
					AlivcLog.e(TAG, "Failed to open storage File:" + audioName);
					return -2;
				}
			} else {
				extractor_.setDataSource(audioName);
			}
			int numTracks = extractor_.getTrackCount();
			// All tracks are unselected first, so readSampleData returns samples of the chosen
			// track only.
			for (int i = 0; i < numTracks; ++i) {
				extractor_.unselectTrack(i);
			}
			// The first track whose MIME contains "audio/" is selected, and its format is
			// published under key before any seek.
			for (int i = 0; i < numTracks; ++i) {
				trackFormat_ = extractor_.getTrackFormat(i);
				String mime = trackFormat_.getString(MediaFormat.KEY_MIME);
				if (mime.contains("audio/")) {
					extractor_.selectTrack(i);
					curMimeType = mime;
					mediaKey = key;
					addMediaFormat(key,trackFormat_);
					break;
				}
			}
			if(curMimeType == null)
				return -6;

			// startTime is in microseconds, and the seek lands on the closest sync sample, which
			// can be before or after it.
			if(startTime > 0) {
				extractor_.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			}
			sampleRate_ = trackFormat_.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			channels_ = trackFormat_.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			fileLength_ = trackFormat_.getLong(MediaFormat.KEY_DURATION);
			// Native receives the format first and the buffer address second.
			nativeDemuxerInit(curMimeType, sampleRate_, channels_, this.fileLength_, nativeAudioDemuxer_);
			nativeCacheDirectBufferAddress(demuxerReadBuffer_, nativeAudioDemuxer_);
			AlivcLog.d(TAG, "open Audio File name:" + audioName + " succ!");
		} catch (Exception e) {
			AlivcLog.e(TAG, "Failed to open file:" + audioName);
			e.printStackTrace();
			return -7;
		}
		return 0;
	}

	/**
	 * Requires a successful initDemuxer first. Copies the next sample to the buffer start, then
	 * reports its size, time and flags with end flag 0. When none is left it reports size 0 with
	 * end flag 1 and returns -1.
	 */
	public int readNextPacket() {
		int offset = 0;
		((Buffer) demuxerReadBuffer_).position(offset);
		int readLen = extractor_.readSampleData(demuxerReadBuffer_, offset);
		if(readLen<=0) {
			inputStreamEnd_=true;
			nativeDataBufferIsReady(0, 0,0,1,nativeAudioDemuxer_);
			return -1;
		} else {
			//buffer子类实现为byteBufferDirect故跟native共享同一个空间，直接通过地址对其内容进行读写操作
			nativeDataBufferIsReady(readLen, this.extractor_.getSampleTime(),this.extractor_.getSampleFlags(),0,nativeAudioDemuxer_);
			// advance comes after the native call, so getSampleTime and getSampleFlags still
			// describe the sample that was just read.
			extractor_.advance();
		}
		return 0;	
	}

	public void releaseDemuxer() {
		try {
			if (mediaKey!=0) {
				// After removal, a decoder initialized with this key builds its own format from
				// mimeType, sample rate and channel count.
				delMediaFormat(mediaKey);
			}
			if (extractor_ != null) {
				extractor_.release();
				extractor_ = null;
			}
		} catch (Exception e) {
			AlivcLog.e(TAG, "Failed to releaseDecoder file!");
			e.printStackTrace();
		}
		AlivcLog.d(TAG, "releaseDecoder!");
		inputStreamEnd_ = false;
	}

	public void rewindDemuxer() {
		try{
			// Seeks to the first sync sample at or after 0 and clears the end flag even if the
			// seek throws.
			extractor_.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
		} catch (Exception e) {
			AlivcLog.e(TAG, "Failed to rewind file!");
		}
		inputStreamEnd_ = false;
	}

	public long getFilePosition() {
		// Presentation time in microseconds of the current sample, or -1 when no sample is left.
		return extractor_.getSampleTime(); 
	}
	
	public void setFilePosition(long filePos) {
		// Moves to the closest sync sample; unlike rewindDemuxer, this does not clear
		// inputStreamEnd_.
		extractor_.seekTo(filePos, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
	}

	/**
	 * Each call passes nativeAudioDemuxer_ as jNet.
	 */
	private native void nativeDataBufferIsReady(int size, long presentationTime, int flag ,int endofstream, long jNet);
	private native void nativeDemuxerInit(String mime, int sampleRate, int channels, long fileLen, long jNet);
	private native void nativeCacheDirectBufferAddress(ByteBuffer buffer, long jNet);
}
