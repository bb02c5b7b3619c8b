/*
 * Reads a GL texture into a YUV byte array of width*height*3/2 bytes through a native converter,
 * under one of two thread models fixed at construction. In attached mode, initialize builds the
 * converter on the calling thread, and later direct reads must come from that same thread. In
 * worker mode, initialize starts TextureWorkerThread, which builds the converter and takes
 * ReadRequest objects from a queue in order. A synchronous caller in worker mode blocks until the
 * worker invokes its callback. initialize or makeContextBinded must run before reads and release
 * at the end; mIsReleased suppresses async callbacks that are still posted to the main looper.
 */
package com.alivc.rtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.aio.keep.CalledByNative;
import com.aliyun.aio.keep.Visible;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 纹理转YUV工具类
 * 支持同步和异步模式
 * 用于将纹理ID转换为YUV数据，不负责OpenGL初始化
 */
@CalledByNative
public class SimpleTextureToYUV {
    private static final String TAG = "SimpleTexture2YUV";
    
    // 读取模式
    @Visible
    public enum ReadMode {
        SYNC,   // 同步模式
        ASYNC   // 异步模式
    }

    @Visible
    public interface YUVCallback {
        /**
         * yuvData is null whenever success is false.
         */
        void onYUVReady(byte[] yuvData, boolean success);
    }
    
    // 原生方法声明
    private native long nativeCreateConverter(long contextHandle, int width, int height);
    /**
     * Fills a buffer the caller has already allocated at width*height*3/2 bytes.
     */
    private native boolean nativeReadTextureToYUV(long handle, int textureId, byte[] outputBuffer);
    private native void nativeReleaseConverter(long handle);
    /**
     * These two context queries are used only by initializeOnCurrentThread.
     */
    private native long nativeGetCurrentGLContext();
    private native boolean nativeHasCurrentGLContext();
    
    private int mWidth;
    private int mHeight;
    /**
     * Zero means no usable converter; in worker mode this is a copy of the worker's handle, and
     * the worker releases it.
     */
    private long mConverterHandle = 0;
    /**
     * Compared by makeContextBinded to decide whether a rebuild is needed.
     */
    private long mLastContextHandle = 0;
    /**
     * Volatile because main-looper callbacks and the worker thread read it.
     */
    private volatile boolean mIsReleased = false;

    /**
     * Set in attached mode to the initializing thread; readTextureToYUVDirect refuses calls from
     * any other thread.
     */
    private Thread mCurrentThread = null;
    private boolean mAttachToCurrentThread;
    private TextureWorkerThread mWorkerThread;
    
    // 读取任务请求
    private static class ReadRequest {
        final int textureId;
        final ReadMode mode;
        final YUVCallback callback;
        
        ReadRequest(int textureId, ReadMode mode, YUVCallback callback) {
            this.textureId = textureId;
            this.mode = mode;
            this.callback = callback;
        }
    }
    
    /**
     * 纹理处理工作线程
     */
    private class TextureWorkerThread extends Thread {
        private final long contextHandle;
        private final int width;
        private final int height;
        /**
         * Unbounded, and typed Object because it carries both ReadRequest items and the stopSignal
         * marker.
         */
        private final BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<>();
        /**
         * Used only for the initialization handshake with initializeOnNewThread.
         */
        final Object workerLock = new Object();
        volatile boolean initialized = false;
        volatile boolean failed = false;
        volatile boolean stopRequested = false;
        /**
         * Written and released on the worker thread; initializeOnNewThread reads it after the
         * handshake.
         */
        volatile long converterHandle = 0;
        
        // 停止信号对象
        private final Object stopSignal = new Object();
        
        TextureWorkerThread(long contextHandle, int width, int height) {
            super("TextureYUVWorker");
            this.contextHandle = contextHandle;
            this.width = width;
            this.height = height;
        }
        
        @Override
        public void run() {
            Log.i(TAG, "Worker thread started");
            
            // 在线程中创建转换器
            synchronized (workerLock) {
                // The converter is created while holding workerLock, so the waiting initializer
                // sees initialized or failed set by the time it is notified.
                try {
                    converterHandle = nativeCreateConverter(contextHandle, width, height);
                    if (converterHandle != 0) {
                        initialized = true;
                        Log.i(TAG, "Converter initialized in worker thread");
                    } else {
                        failed = true;
                        Log.e(TAG, "Failed to initialize converter");
                    }
                } catch (Exception e) {
                    failed = true;
                    Log.e(TAG, "Exception during converter initialization", e);
                }
                // Reached after success and after a caught exception alike, so the initializer
                // wakes in both cases.
                workerLock.notifyAll();
            }
            
            // On failure the thread ends at once, with no converter to release.
            if (failed) {
                return;
            }
            
            try {
                // The 100 ms poll timeout lets a set stopRequested flag be seen even with an empty
                // queue. Requests still queued when the loop exits get no callback; the
                // synchronous reader's liveness check covers that case.
                while (!stopRequested) {
                    try {
                        // 等待任务
                        Object task = taskQueue.poll(100, TimeUnit.MILLISECONDS);
                        if (task == null) {
                            continue;
                        }
                        
                        if (task instanceof ReadRequest) {
                            processRequest((ReadRequest) task);
                        } else {
                            // 检查是否是停止信号
                            if (task == stopSignal) {
                                break; // 收到停止信号，退出循环
                            }
                        }
                        
                    } catch (InterruptedException e) {
                        Log.i(TAG, "Worker thread interrupted");
                        break;
                    } catch (Exception e) {
                        // Other exceptions are logged and the loop continues, so one failing task
                        // does not end the worker.
                        Log.e(TAG, "Exception in worker thread", e);
                    }
                }
            } finally {
                // 清理转换器
                if (converterHandle != 0) {
                    // The converter is released on the same thread that created it, whether the
                    // loop ended by stop signal, flag or interrupt.
                    try {
                        nativeReleaseConverter(converterHandle);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception during converter release", e);
                    }
                    converterHandle = 0;
                }
            }
            
            Log.i(TAG, "Worker thread finished");
        }
        
        private void processRequest(ReadRequest request) {
            try {
                // Multiplication runs before division, e.g. 640x480 gives 460800 bytes, while a
                // 3x3 size gives 27/2 = 13 after truncation.
                byte[] result = new byte[width * height * 3 / 2];
                boolean success = nativeReadTextureToYUV(
                    converterHandle,
                    request.textureId,
                    result
                );
                
                // In ASYNC mode, delivery is skipped if release happens before the posted task
                // runs; in SYNC mode, the callback runs here on the worker thread.
                if (request.mode == ReadMode.ASYNC) {
                    byte[] finalResult = result;
                    boolean finalSuccess = success;
                    
                    // 在主线程回调
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!mIsReleased && request.callback != null) {
                            request.callback.onYUVReady(
                                finalSuccess ? finalResult : null,
                                finalSuccess
                            );
                        }
                    });
                } else {
                    // 直接回调结果
                    if (request.callback != null) {
                        request.callback.onYUVReady(
                            success ? result : null,
                            success
                        );
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Read task failed", e);
                // Failure is still reported as (null, false), so a blocked synchronous reader is
                // woken rather than left waiting.
                if (request.mode == ReadMode.ASYNC) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!mIsReleased && request.callback != null) {
                            request.callback.onYUVReady(null, false);
                        }
                    });
                } else {
                    if (request.callback != null) {
                        request.callback.onYUVReady(null, false);
                    }
                }
            }
        }
        
        void requestStop() {
            // The flag is set before the marker is offered, so the loop exits at whichever it sees
            // first.
            stopRequested = true;
            // 使用停止信号对象
            taskQueue.offer(stopSignal);
        }
        
        void enqueue(ReadRequest request) {
            // After a stop request, new requests are dropped without calling their callback.
            if (!stopRequested) {
                taskQueue.offer(request);
            }
        }
    }
    
    /**
     * 构造函数
     */
    public SimpleTextureToYUV(boolean attachToCurrentThread) {
        // Only the thread model is fixed here; no converter exists until initialize succeeds.
        mAttachToCurrentThread = attachToCurrentThread;
    }
    
    /**
     * 获取缓冲区大小（直接返回预期大小，不查询第一帧）
     */
    public int getYUVBufferSize() {
        // Returns 0 before the first initialize; otherwise it reports the size from the latest
        // initialize, e.g. 1280x720 gives 1382400.
        return mWidth * mHeight * 3 / 2;
    }
    
    /**
     * 同步读取纹理为YUV（方便调用）
     * 
     * @param textureId 纹理ID
     * @return YUV数据，如果失败则返回null
     */
    public byte[] readTextureToYUV(int textureId) {
        return readTextureToYUV(textureId, ReadMode.SYNC);
    }
    
    /**
     * 异步读取纹理为YUV
     * 
     * @param textureId 纹理ID
     * @param callback  结果回调
     */
    public void readTextureToYUVAsync(int textureId, YUVCallback callback) {
        // A null callback ends the call with a log entry and no read.
        if (callback == null) {
            Log.e(TAG, "Callback cannot be null for async mode");
            return;
        }

        readTextureToYUV(textureId, ReadMode.ASYNC, callback);
    }

    /**
     * 读取纹理为YUV
     * @param textureId 纹理ID
     * @param mode 读取模式，只支持同步模式
     * @return YUV数据，如果失败则返回null
     */
    public byte[] readTextureToYUV(int textureId, ReadMode mode) {
        // ASYNC is refused here because it has no callback to deliver to; readTextureToYUVAsync is
        // the route for it.
        if (mode != ReadMode.SYNC) {
            throw new IllegalArgumentException("Async mode requires callback");
        }

        // Attached mode converts right away and never touches the queue.
        if (mAttachToCurrentThread) {
            return readTextureToYUVDirect(textureId);
        }

        // 同步调用异步API
        final Object lock = new Object();
        // Single-element arrays let the anonymous callback write results back into this frame.
        final byte[][] result = new byte[1][];
        final boolean[] completed = {false};
        // The worker is captured before the request is queued, so the liveness check below watches
        // the thread that actually holds the request even if release clears the field.
        final TextureWorkerThread worker = mWorkerThread;

        // When the worker path rejects the request at once (not ready, released or a bad texture
        // id), the callback runs inside this call, so completed is already true and no wait
        // happens.
        readTextureToYUV(textureId, mode, new YUVCallback() {
            @Override
            public void onYUVReady(byte[] yuv, boolean callbackSuccess) {
                synchronized (lock) {
                    result[0] = callbackSuccess ? yuv : null;
                    completed[0] = true;
                    lock.notifyAll();
                }
            }
        });

        // 等待异步操作完成
        synchronized (lock) {
            while (!completed[0]) {
                try {
                    // Waits in 5 second steps until completed, or until the worker has ended
                    // without answering the request.
                    lock.wait(5000); // 每次最多等待5秒
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the caller can still observe the
                    // interruption.
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "Sync read interrupted", e);
                    return null;
                }
                if (!completed[0] && (worker == null || !worker.isAlive())) {
                    Log.w(TAG, "Worker thread stopped before read completed");
                    return null;
                }
            }
        }

        // Null when the conversion reported failure.
        return result[0];
    }

    /**
     * 读取纹理为YUV
     *
     * @param textureId 纹理ID
     * @param mode    读取模式
     * @param callback 结果回调
     */
    private void readTextureToYUV(int textureId, ReadMode mode, YUVCallback callback) {
        if (mAttachToCurrentThread) {
            readTextureToYUVOnCurrentThread(textureId, mode, callback);
        } else {
            readTextureToYUVOnWorkThread(textureId, mode, callback);
        }
    }
    
    /**
     * 初始化转换器
     * @param contextHandle GL上下文句柄
     * @param width 图片宽度
     * @param height 图片高度
     * @return 是否初始化成功
     */
    public boolean initialize(long contextHandle, int width, int height) {
        // Invalid input returns false before any field changes, e.g. width 0 leaves the previous
        // size and handle in place.
        if (contextHandle == 0 || width <= 0 || height <= 0) {
            Log.e(TAG, "Invalid parameters for initialization");
            return false;
        }
        
        mWidth = width;
        mHeight = height;
        mLastContextHandle = contextHandle;
        // Clearing the flag allows reads again after an earlier release.
        mIsReleased = false;
        
        if (mAttachToCurrentThread) {
            return initializeOnCurrentThread(contextHandle);
        } else {
            return initializeOnNewThread(contextHandle);
        }
    }
    
    /**
     * 在当前线程初始化
     */
    private boolean initializeOnCurrentThread(long contextHandle) {
        mCurrentThread = Thread.currentThread();
        Log.i(TAG, "Initializing on current thread: " + mCurrentThread.getName());
        
        // 检查是否有当前GL上下文
        boolean hasCurrentContext = nativeHasCurrentGLContext();
        Log.i(TAG, "Current thread has GL context: " + hasCurrentContext);
        
        // A context already current on this thread takes precedence, and the given handle is used
        // only when none is current.
        long actualContextHandle = hasCurrentContext ? 
            nativeGetCurrentGLContext() : contextHandle;
        
        Log.i(TAG, hasCurrentContext ? 
            "Using current GL context: 0x" + Long.toHexString(actualContextHandle) :
            "Creating shared GL context from handle: 0x" + Long.toHexString(actualContextHandle));
        
        mConverterHandle = nativeCreateConverter(actualContextHandle, mWidth, mHeight);
        
        if (mConverterHandle != 0) {
            Log.i(TAG, String.format("Converter initialized on current thread: %dx%d, handle: 0x%x", 
                mWidth, mHeight, mConverterHandle));
            return true;
        } else {
            Log.e(TAG, "Failed to create converter on current thread");
            return false;
        }
    }
    
    /**
     * 在新线程初始化
     */
    private boolean initializeOnNewThread(long contextHandle) {
        // The worker copies mWidth and mHeight now, so it must be built after initialize has set
        // them.
        mWorkerThread = new TextureWorkerThread(contextHandle, mWidth, mHeight);
        mWorkerThread.start();
        
        // 等待初始化完成
        synchronized (mWorkerThread.workerLock) {
            // Waits in 5-second steps with no overall limit until the worker reports either
            // outcome.
            while (!mWorkerThread.initialized && !mWorkerThread.failed) {
                try {
                    mWorkerThread.workerLock.wait(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "Initialization interrupted", e);
                    return false;
                }
            }
        }
        
        // A failed worker has already returned from run, so the stop request and the join end
        // quickly.
        if (mWorkerThread.failed) {
            // 请求工作线程停止
            mWorkerThread.requestStop();
            try {
                mWorkerThread.join(1000); // 等待线程结束
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mWorkerThread = null;
            return false;
        }
        
        // Ownership of this handle stays with the worker, which releases it when it stops.
        mConverterHandle = mWorkerThread.converterHandle;
        Log.i(TAG, String.format("Converter initialized on worker thread: %dx%d, handle: 0x%x", 
            mWidth, mHeight, mConverterHandle));
        
        return mConverterHandle != 0;
    }
    
    /**
     * 在当前线程直接读取
     */
    private byte[] readTextureToYUVDirect(int textureId) {
        if (mIsReleased || mConverterHandle == 0) {
            Log.w(TAG, "Converter not ready or released");
            return null;
        }
        
        // GL texture names are positive, and 0 is the default texture, so ids of 0 or less are
        // rejected.
        if (textureId <= 0) {
            Log.e(TAG, "Invalid texture ID: " + textureId);
            return null;
        }
        
        // 检查是否在正确的线程
        if (Thread.currentThread() != mCurrentThread) {
            Log.e(TAG, "readTextureToYUVDirect called from wrong thread");
            return null;
        }
        
        try {
            // The same 3/2 sizing as processRequest, allocated anew for each read so that returned
            // arrays are never shared.
            byte[] outputBuffer = new byte[mWidth * mHeight * 3 / 2];
            boolean success = nativeReadTextureToYUV(
                mConverterHandle,
                textureId,
                outputBuffer
            );
            
            if (success) {
                return outputBuffer;
            } else {
                Log.e(TAG, "Direct YUV conversion failed");
                return null;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Exception in direct YUV conversion", e);
            return null;
        }
    }
    
    private void readTextureToYUVOnWorkThread(int textureId, ReadMode mode, YUVCallback callback) {
        // These immediate failures invoke the callback on the calling thread in either mode,
        // without posting to the main looper.
        if (mIsReleased || mWorkerThread == null || mConverterHandle == 0) {
            Log.w(TAG, "Converter not ready or released");
            if (callback != null) {
                callback.onYUVReady(null, false);
            }
            return;
        }
        
        if (textureId <= 0) {
            Log.e(TAG, "Invalid texture ID: " + textureId);
            if (callback != null) {
                callback.onYUVReady(null, false);
            }
            return;
        }
        
        // 创建任务请求
        ReadRequest request = new ReadRequest(textureId, mode, callback);
        mWorkerThread.enqueue(request);
    }
    
    private void readTextureToYUVOnCurrentThread(int textureId, ReadMode mode, YUVCallback callback) {
        // The conversion always runs on the calling thread; for ASYNC, only the callback delivery
        // is deferred to the main looper.
        byte[] result = readTextureToYUVDirect(textureId);

        if (mode == ReadMode.SYNC) {
            if (callback != null) {
                callback.onYUVReady(result, result != null);
            }
        } else {
            // 异步模式需要在主线程回调
            new Handler(Looper.getMainLooper()).post(() -> {
                // Skipped if release ran between the post and the callback.
                if (!mIsReleased && callback != null) {
                    callback.onYUVReady(result, result != null);
                }
            });
        }
    }
    /**
     * 更换转换器上下文
     * @param contextHandle GL上下文句柄
     * @param width 图片宽度
     * @param height 图片高度
     * @return 是否初始化成功
     */
    public boolean makeContextBinded(long contextHandle, int width, int height) {
        // Same context handle and size keeps a live converter as is.
        if (contextHandle == mLastContextHandle && !mIsReleased && mConverterHandle != 0
                && width == mWidth && height == mHeight) {
            return true;
        }
        // Any other change triggers a full teardown and rebuild; if initialize then fails, the
        // object stays with no converter.
        release();
        return initialize(contextHandle, width, height);
    }
    
    /**
     * 释放资源
     */
    public void release() {
        Log.i(TAG, "Releasing converter");
        
        // Set first so that pending main-looper callbacks and new reads see the released state.
        mIsReleased = true;
        
        if (mAttachToCurrentThread) {
            if (mConverterHandle != 0) {
                try {
                    nativeReleaseConverter(mConverterHandle);
                } catch (Exception e) {
                    Log.e(TAG, "Exception during converter release", e);
                }
                mConverterHandle = 0;
            }
            mCurrentThread = null;
        } else {
            if (mWorkerThread != null) {
                // The worker releases its own converter in its finally block, so only the local
                // copy is cleared below.
                mWorkerThread.requestStop();
                
                try {
                    // Waits at most 3 seconds; a worker still busy after that continues on its own
                    // and still frees its converter when it stops.
                    mWorkerThread.join(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    Log.w(TAG, "Release interrupted", e);
                }
                mWorkerThread = null;
            }
            mConverterHandle = 0;
        }
        
        Log.i(TAG, "Converter released");
    }
    
    /**
     * 是否绑定在当前线程
     */
    public boolean isAttachedToCurrentThread() {
        return mAttachToCurrentThread;
    }
    
    public int getWidth() {
        return mWidth;
    }
    
    public int getHeight() {
        return mHeight;
    }
    
    @Override
    protected void finalize() throws Throwable {
        try {
            // Acts only on an instance that was never released. In worker mode it just signals the
            // worker, which frees the converter itself.
            if (!mIsReleased && mConverterHandle != 0) {
                Log.w(TAG, "SimpleTextureToYUV was not properly released, cleaning up in finalize");
                if (mAttachToCurrentThread) {
                    nativeReleaseConverter(mConverterHandle);
                } else {
                    if (mWorkerThread != null) {
                        mWorkerThread.requestStop();
                    }
                }
                mConverterHandle = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in finalize", e);
        } finally {
            super.finalize();
        }
    }
}
