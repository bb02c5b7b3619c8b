/*
 * Keeps at most one video observer and passes video frames from the native engine to it. Each
 * frame method copies native buffer bytes into a Java array and builds a fresh sample object per
 * call. Where the observer accepts a frame, the method writes the bytes, or a replacement texture
 * id, back for the native side. setVideoObserver and unregisterObserver register and unregister
 * the native callback through the stored handle. Every frame and query method reads the observer
 * under one shared lock and returns a fixed default (false, true, 0 or -1) when none is set.
 */
package com.alivc.rtc;

import com.alivc.rtc.AliRtcEngine.AliRtcVideoEncodedData;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoFormat;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoObserPosition;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoObserver;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoSample;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoSourceType;
import com.alivc.rtc.log.AlivcLogger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * VideoObserver管理相关
 */
 class VideoObserverManager {
    // Video Observer
     private AliRtcVideoObserver videoObserver = null;
     /**
      * Guards every write of videoObserver and every read in the frame and query methods, so a
      * frame being delivered never sees the observer cleared halfway through.
      */
     private final Object lock = new Object();

     /**
      * Handle passed to the engine's native register and unregister calls; it is set only by the
      * constructor.
      */
     long nativeHandle;

     public VideoObserverManager(long mNativeHandle) {
         nativeHandle = mNativeHandle;
     }

     // Set Video Observer
     void setVideoObserver(AliRtcVideoObserver observer, AliRtcEngineImpl engine) {
         // With no engine the call does nothing, and the new observer is not stored either.
         if (null == engine) {
             return;
         }
        // A null observer means unregister: the native callback is removed only if an observer was
        // set, and the field is cleared after the native call.
        if (null == observer) {
            if (null != videoObserver) {
                engine.nativeUnRegisterVideoCallback(nativeHandle);
                synchronized (lock) {
                    videoObserver = null;
                }
            }
        } else {
            // The observed position is a bit mask, so PostCapture and PreEncoder are tested
            // separately, e.g. a mask holding either bit passes. These checks only log;
            // registration below happens whatever the mask is.
            if ((observer.onGetObservedFramePosition()
                    & AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0
                    || (observer.onGetObservedFramePosition()
                    & AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0) {
                AlivcLogger.info("AliRtcVideoObserverManager", "[API]RegisterVideoSampleObserver:nativeSetVideoCaptureByteBuffer success");
            }

            if ((observer.onGetObservedFramePosition()
                    & AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0) {
                AlivcLogger.info("AliRtcVideoObserverManager", "[API]RegisterVideoSampleObserver:nativeSetPreEncodeByteBuffer success");
            }

            // The observer is stored before the native callback is registered, so frames that
            // arrive right after registration already find it.
            synchronized (lock) {
                videoObserver = observer;
            }

            engine.nativeRegisterVideoCallback(nativeHandle);
        }
    }

    /**
     * Returns early when nothing is registered or there is no engine. Otherwise it logs by the
     * same bit tests, then removes the native callback before clearing the field under the lock.
     */
    void unregisterObserver(AliRtcEngineImpl engine) {
        if (null == videoObserver) {
            return;
        }
        if (null == engine) {
            return;
        }
        if ((videoObserver.onGetObservedFramePosition()
                & AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0
                || (videoObserver.onGetObservedFramePosition()
                & AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0) {
            AlivcLogger.info("AliRtcVideoObserverManager", "[API]unRegisterVideoSampleObserver, byteBufferCapture clear");
        }

        if ((videoObserver.onGetObservedFramePosition()
                & AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0) {
            AlivcLogger.info("AliRtcVideoObserverManager", "[API]unRegisterVideoSampleObserver, byteBufferPreEncode clear");
        }
        AlivcLogger.info("AliRtcVideoObserverManager", "[API]UnRegisterVideoSampleObserver");
        engine.nativeUnRegisterVideoCallback(nativeHandle);
        synchronized (lock) {
            videoObserver = null;
        }
    }

     /**
      * Returns the observer's answer, or false when none is registered.
      */
     boolean shouldUserFetchData() {
         synchronized (lock) {
             if (null != videoObserver) {
                 return videoObserver.onGetIfUserFetchObserverData();
             }
             return false;
         }
     }

     /**
      * Hands an encoded frame to the observer and returns its answer; nothing is written back. It
      * returns false when there is no observer or no buffer.
      */
     boolean postEncodedVideoSample(int sourceTypeIndex, ByteBuffer videoBuffer, int length, int format, int type,
                                           int width, int height, int rotation, long pts, int encodeCostMs,
                                           int frameType, float scoreTotal, float scoreQp, float scoreLight, float scoreMotion) {
         synchronized (lock) {
             if (null != videoObserver && null != videoBuffer) {
                 // Copies the first length bytes. For example, at position 0 with length 1000,
                 // limit(1000) and get read bytes 0 to 999, and flip then resets the buffer to
                 // position 0 with limit 1000. A length above the buffer capacity makes limit
                 // throw.
                 byte[] videoArry = new byte[length];
                 ((Buffer) videoBuffer).limit(length);
                 videoBuffer.get(videoArry);
                 ((Buffer) videoBuffer).flip();

                 AliRtcVideoEncodedData sample = new AliRtcVideoEncodedData();
                 sample.format = format;
                 sample.type = type;
                 sample.data = videoArry;
                 sample.width = width;
                 sample.height = height;
                 sample.rotate = rotation;
                 sample.timeStamp = pts;
                 sample.encodeCostMs = encodeCostMs;
                 sample.frameType = frameType;
                 sample.scoreTotal = scoreTotal;
                 sample.scoreQP = scoreQp;
                 sample.scoreLight = scoreLight;
                 sample.scoreMotion = scoreMotion;
                 // The source index is used as an enum ordinal; an index outside values() throws
                 // ArrayIndexOutOfBoundsException.
                 return videoObserver.onPostEncodeVideoSample(AliRtcVideoSourceType.values()[sourceTypeIndex], sample);
             }
             return false;
         }
     }

     /**
      * Hands a remote frame to the observer before it is decoded. A length of zero or less leaves
      * data null and never touches videoBuffer. A null uid becomes the text "null" through
      * String.valueOf.
      */
     boolean preDecodeRemoteVideoSample(String uid, int sourceIndex, ByteBuffer videoBuffer, int length,
                                               int format, int frameType, int pictureId, int width, int height) {
         synchronized (lock) {
             if (null != videoObserver) {
                 byte[] videoArry = null;
                 if (length > 0) {
                     videoArry = new byte[length];
                     ((Buffer) videoBuffer).limit(length);
                     videoBuffer.get(videoArry);
                     ((Buffer) videoBuffer).flip();
                 }

                 // Only format, data, size, frame type and picture id are filled; the other fields
                 // of the encoded-data object keep their defaults.
                 AliRtcVideoEncodedData videoData = new AliRtcVideoEncodedData();
                 videoData.format = format;
                 videoData.data = videoArry;
                 videoData.width = width;
                 videoData.height = height;
                 videoData.frameType = frameType;

                 videoData.pictureId = pictureId;
                 return videoObserver.onPreDecodeRemoteVideoSample(String.valueOf(uid),
                         AliRtcVideoSourceType.values()[sourceIndex], videoData);
             } else {
                 AlivcLogger.info("AliRtcVideoObserverManager", "OnRemoteVideoSampleJNI:VideoSampleObserver is not register or it may be destroyed ");
             }
         }
         return false;
     }

     /**
      * Gives the observer the frame before encoding, with CPU bytes, plane pointers and strides,
      * and texture data. It returns true on every path.
      */
     boolean preEncodeVideoSample(ByteBuffer videoBuffer, int sourceTypeIndex, int length, int format,
                                         int width, int height, long dataY,
                                         long dataU, long dataV, int strideY, int strideU, int strideV,
                                         int rotation, long timeStamp, long textureId, float[] matrix, long glContext) {
         synchronized (lock) {
             if (null != videoObserver && null != videoBuffer) {
                 // The copy is taken under the lock, and a null buffer sends the call to the log
                 // branch instead.
                 byte[] videoArr = new byte[length];
                 ((Buffer) videoBuffer).limit(length);
                 videoBuffer.get(videoArr);
                 ((Buffer) videoBuffer).flip();

                 AliRtcVideoSample sample = new AliRtcVideoSample();
                 sample.dataFrameY = dataY;
                 sample.dataFrameU = dataU;
                 sample.dataFrameV = dataV;
                 sample.data = videoArr;
                 sample.format = AliRtcVideoFormat.fromNativeIndex(format);
                 sample.width = width;
                 sample.height = height;
                 sample.strideY = strideY;
                 sample.strideU = strideU;
                 sample.strideV = strideV;
                 sample.rotate = rotation;
                 sample.extraData = timeStamp;
                 sample.textureid = textureId;
                 if (null != matrix) {
                     // Arrays.copyOf always yields 16 entries, padding a shorter matrix with zeros
                     // or cutting a longer one. The GL context is attached only when a matrix is
                     // present.
                     sample.matrix = Arrays.copyOf(matrix, 16);
                     sample.glContex = glContext;
                 }

                 if (videoObserver.onPreEncodeVideoSample(
                         AliRtcVideoSourceType.values()[sourceTypeIndex], sample)) {
                     // sample.data is the same array as videoArr, so edits the observer makes in
                     // place reach the native buffer. If the observer assigns a new array to
                     // sample.data, the original copy is written back instead.
                     videoBuffer.put(videoArr);
                     ((Buffer) videoBuffer).flip();
                     return true;
                 }
             } else {
                 AlivcLogger.info("AliRtcVideoObserverManager", "OnPreEncodeVideoSample:VideoSampleObserver is not register or it may be destroyed ");
             }
             // True is returned even when no observer is set or the observer declines.
             return true;
         }
     }

     /**
      * Returns whether native code should read back results: true when the observer accepted and
      * bytes were copied, or when it changed the texture id; false otherwise, including when no
      * observer is set.
      */
     boolean dispatchRemoteVideoSample(ByteBuffer videoBuffer, ByteBuffer outTextureIdBuffer,
                                              String uid, int sourceTypeIndex, int length,
                                              int format, int pictureId, int width, int height, long dataY,
                                              long dataU, long dataV, int strideY, int strideU, int strideV,
                                              int rotation, long timeStamp, long textureId, float[] matrix, long glContext) {
         synchronized (lock) {
             byte[] videoArry = null;
             boolean getNativeData = false;
             if (null != videoObserver) {
                 // With a length of zero or less there is no byte copy, and videoBuffer is not
                 // used for data.
                 if (length > 0) {
                     videoArry = new byte[length];
                     ((Buffer) videoBuffer).limit(length);
                     videoBuffer.get(videoArry);
                     ((Buffer) videoBuffer).flip();
                 }

                 AliRtcVideoSample sample = new AliRtcVideoSample();
                 sample.data = videoArry;
                 sample.dataFrameY = dataY;
                 sample.dataFrameU = dataU;
                 sample.dataFrameV = dataV;
                 sample.format = AliRtcVideoFormat.fromNativeIndex(format);
                 sample.width = width;
                 sample.height = height;
                 sample.strideY = strideY;
                 sample.strideU = strideU;
                 sample.strideV = strideV;
                 sample.rotate = rotation;
                 sample.extraData = timeStamp;
                 sample.textureid = textureId; // 这个如果有值量纹理分支, 如果用户更新了纹理id, 量分支检测
                 sample.glContex = glContext;
                 sample.pictureId = pictureId;
                 if (null != matrix) {
                     sample.matrix = Arrays.copyOf(matrix, 16);
                 }

                 // The observer's false return leaves both buffers untouched.
                 if (!videoObserver.onRemoteVideoSample(String.valueOf(uid),
                         AliRtcVideoSourceType.values()[sourceTypeIndex], sample)) {
                     getNativeData = false;
                 } else {
                     // When no bytes were copied, only a texture id change below can make the
                     // result true.
                     if (null != videoArry) {
                         videoBuffer.put(videoArry);
                         ((Buffer) videoBuffer).flip();
                         getNativeData = true;
                     } else {
                         getNativeData = false;
                     }

                     // A changed texture id is reported even without byte data. For example, a
                     // frame arriving with id 5 that the observer sets to 9 writes 9 and returns
                     // true. The long is cast to int, and the int is placed at index 0 of an int
                     // view that uses the native byte order set just before.
                     if (sample.textureid != textureId) {
                         // 格式恒定
                         outTextureIdBuffer.order(ByteOrder.nativeOrder());
                         outTextureIdBuffer.asIntBuffer().put(0, (int) sample.textureid);
                         ((Buffer) outTextureIdBuffer).flip();
                         getNativeData = true;
                     }
                 }

             } else {
                 AlivcLogger.info("AliRtcVideoObserverManager", "OnRemoteVideoSampleJNI:VideoSampleObserver is not register or it may be destroyed ");
             }

             return getNativeData;
         }
     }

     /**
      * Same flow as the remote dispatch for local frames, but a texture change is reported through
      * the int array, which must hold at least two elements.
      */
     boolean dispatchLocalVideoSample(ByteBuffer videoBuffer, int[] outTextureIdArry,
                                            int sourceTypeIndex, int length,
                                            int format, int width, int height, long dataY,
                                            long dataU, long dataV, int strideY, int strideU,int strideV,
                                            int rotation, long timeStamp, long textureId, float[] matrix,
                                            long glContext) {
         synchronized (lock) {
             byte[] videoArr = null;
             boolean getNativeData = false;
             // Unlike the remote path, a null videoBuffer sends the call to the log branch, so no
             // sample is built.
             if (null != videoObserver && null != videoBuffer) {
                 if (length > 0) {
                     videoArr = new byte[length];
                     ((Buffer) videoBuffer).limit(length);
                     videoBuffer.get(videoArr);
                     ((Buffer) videoBuffer).flip();
                 }

                 AliRtcVideoSample sample = new AliRtcVideoSample();
                 sample.dataFrameY = dataY;
                 sample.dataFrameU = dataU;
                 sample.dataFrameV = dataV;
                 sample.data = videoArr;
                 sample.format = AliRtcVideoFormat.fromNativeIndex(format);
                 sample.width = width;
                 sample.height = height;
                 sample.strideY = strideY;
                 sample.strideU = strideU;
                 sample.strideV = strideV;
                 sample.rotate = rotation;
                 sample.extraData = timeStamp;
                 sample.textureid = textureId;  //这个如果有值量纹理分支, 如果用户更新了纹理id, 量分支检测
                 if (null != matrix) {
                     sample.matrix = Arrays.copyOf(matrix, 16);
                     sample.glContex = glContext;
                 }

                 if (!videoObserver.onLocalVideoSample(
                         AliRtcVideoSourceType.values()[sourceTypeIndex], sample)) {
                     getNativeData = false;
                 } else {
                     if (null != videoArr) {
                         ((Buffer) videoBuffer).position(0);
                         videoBuffer.put(videoArr);
                         ((Buffer) videoBuffer).flip();
                         getNativeData = true;
                     } else {
                         getNativeData = false;
                     }

                     if (sample.textureid != textureId) {
                         // Slot 0 gets the new texture id cast to int, and slot 1 gets
                         // sample.format's value, so a format the observer set is returned along
                         // with the texture.
                         outTextureIdArry[0] = (int) sample.textureid;
                         outTextureIdArry[1] = sample.format.getValue();
                         getNativeData = true;
                     }
                 }
             } else {
                 AlivcLogger.info("AliRtcVideoObserverManager", "OnVideoCaptureData:VideoSampleObserver is not register or it may be destroyed ");
             }
             return getNativeData;

         }
     }

     /**
      * Returns the observer's position mask, or -1 when none is registered.
      */
     int getObservedFramePosition() {
         synchronized (lock) {
             if (null != videoObserver) {
                 return videoObserver.onGetObservedFramePosition();
             }
         }
         return -1;
     }

     /**
      * Returns the observer's mirror setting, or false when none is registered.
      */
     boolean isDataMirrorApplied() {
         synchronized (lock) {
             if (null != videoObserver) {
                 return videoObserver.onGetObserverDataMirrorApplied();
             }
             return false;
         }
     }

     /**
      * Returns the observer's smooth-rendering setting, or false when none is registered.
      */
     public boolean isSmoothRenderingEnabled() {
         synchronized (lock) {
             if (null != videoObserver) {
                 return videoObserver.onGetSmoothRenderingEnabled();
             }

             return false;
         }
     }

     /**
      * Returns the observer's requested alignment, or 0 when none is registered.
      */
     int getVideoAlignment() {
         synchronized (lock) {
             if (null != videoObserver) {
                 return videoObserver.onGetVideoAlignment();
             }
             return 0;
         }
     }

     /**
      * Returns the enum value of the observer's preferred format, or -1 when none is registered.
      */
     int getVideoFormatPreference() {
         synchronized (lock) {
             if (null != videoObserver) {
                 return videoObserver.onGetVideoFormatPreference().getValue();
             }
             return -1;
         }
     }

     /**
      * Reads the field under the lock, so the answer matches the latest set or clear.
      */
     public boolean isObserverRegistered() {
         synchronized (lock) {
             return null != videoObserver;
         }
     }
}
