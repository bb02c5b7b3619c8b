/*
 * Pushes externally supplied video frames for the camera and screen tracks into the native engine
 * held through engineRef and engineHandle. Raw frames go straight to nativePushExternalVideoFrame.
 * Texture frames take one of two routes. In async mode pushTextureFrame copies each EGL14 frame
 * into a per-track persistent texture inside an EglBase that shares the frame's context, then
 * pushes that texture. Otherwise pushTextureFrameAsRgba reads the frame back into an RGBA byte
 * buffer and pushes the bytes. setExternalVideoSource must run first to create the per-track
 * HandlerThread, Handler and stats entries; release tears down the per-track EGL state, and
 * setTextureAsyncMode picks which of the two setup and teardown variants those calls use.
 */
package com.alivc.rtc;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.ali.EglBase;
import org.webrtc.ali.EglBase10;
import org.webrtc.ali.EglBase14;
import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.ali.c;
import org.webrtc.ali.j;

import com.alivc.rtc.log.AlivcLogger;

/**
 * Camera and screen each own a parallel set of fields: thread, handler, EglBase, drawer, cached
 * EGL context, texture and framebuffer ids, and surface helper. GL work on that state is wrapped
 * in callables and runnables handed to j.a together with the track's handler. Most fields are read
 * and written without locks; only trackStats is guarded by statsLock.
 */
public class ExternalVideoTextureHelper {

    private static final String TAG = "AliRtcTextureHelper";

    /**
     * Held weakly, so this helper does not keep the engine alive. Every native call first checks
     * get() for null and skips the call if the engine is gone; the push paths then report -1.
     */
    private final WeakReference<AliRtcEngineImpl> engineRef;
    /**
     * Native instance passed as the first argument of every native call. The RGBA runnable checks
     * it for 0 and drops the frame in that case.
     */
    private long engineHandle = 0;
    private final boolean cameraMirrored = false;
    // 是否使能Texture类型的裸数据推送
    private boolean useTexture = false;
    // 推流场景中的 EGL 环境
    public javax.microedition.khronos.egl.EGLContext cameraEglContext10 = null; // only Camera EGL1.0
    /**
     * Context of the last EGL14 frame accepted for the camera track. It is compared by native
     * handle with each new frame; null means the next EGL14 frame is treated as a context change
     * and forces a rebuild.
     */
    public android.opengl.EGLContext cameraEglContext14 = null; // only Camera EGL1.4
    public javax.microedition.khronos.egl.EGLContext screenEglContext10 = null; // only Screen EGL1.0
    public android.opengl.EGLContext screenEglContext14 = null; // only Screen EGL1.4
    /**
     * Per-track EglBase created by createEglBase so that it shares the producer's context, which
     * lets the frame's texture id be used here. It is replaced on every context change and
     * released on teardown.
     */
    private EglBase screenEglBase = null; //for screen
    /**
     * Passed to nativePushExternalRemoveEGLContext when the screen EglBase is torn down, so native
     * drops the context it was given for this track.
     */
    private int screenTrackValue = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue();
    private EglBase cameraEglBase = null; //for camera or both
    private int cameraTrackValue = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue();
    /**
     * Instance of c created right after the screen EglBase and used only with it. Teardown calls
     * a() on it and then drops the reference.
     */
    private c screenDrawer = null;
    private c cameraDrawer = null;
    /**
     * Thread and handler for a track are created together and nulled together. While the handler
     * is null, pushTextureFrame returns -1 for that track.
     */
    private HandlerThread cameraThread = null;
    private Handler cameraHandler = null;
    private HandlerThread screenThread = null;
    private Handler screenHandler = null;

    /**
     * Set once pushTextureFrame has sent a frame down the RGBA route. While set, the async
     * teardown paths first run their synchronous counterparts, which release the state that the
     * RGBA route built.
     */
    private boolean pendingEnvDestroy = false;

    /**
     * Builds an EglBase sharing sharedContext and gives it a dummy pbuffer surface, so makeCurrent
     * has a surface to bind without any window. EGL binds the context to the calling thread, which
     * is why every caller invokes this from a callable handed over with the track's own handler.
     */
    private EglBase createEglBase(EglBase.Context sharedContext) {
        EglBase tx = EglBase.create(sharedContext);
        tx.createDummyPbufferSurface();
        tx.makeCurrent();
        return tx;
    }

    /**
     * Async-mode teardown for both tracks. For each track it builds one cleanup callable that
     * deletes the persistent texture and framebuffer, calls a() on the drawer, asks native to
     * remove the registered context, releases the EglBase and unlocks the surface helper. The
     * callable is handed to j.a before the handler's queue is cleared and the thread is quit;
     * swapping that order would drop the cleanup.
     */
    private void destroyExternalEnvAsync() {
        AlivcLogger.info(TAG, "destroyExternalEnv");

        // destroyExternalEnv nulls both handlers and threads, so after it runs the per-track
        // blocks below find no handler and do nothing.
        if (pendingEnvDestroy) {
            destroyExternalEnv();
            pendingEnvDestroy = false;
        }

        if (cameraHandler != null && cameraThread != null) {
            j.a(cameraHandler, new Callable<Void>() {
                @Override
                public Void call() {

                    // The framebuffer is only ever created together with the texture, so a single
                    // check on the texture id guards the deletion of both.
                    if (cameraTextureId != 0) {
                        GLES20.glDeleteFramebuffers(1, new int[]{cameraFramebufferId}, 0);
                        GLES20.glDeleteTextures(1, new int[]{cameraTextureId}, 0);
                    }
                    // Ids are reset even when nothing was deleted, so the next push under a new
                    // context starts from a clean "not created" state.
                    cameraTextureId = 0;
                    cameraFramebufferId = 0;

                    if (cameraDrawer != null) {
                        cameraDrawer.a();
                        cameraDrawer = null;
                        AlivcLogger.info(TAG, "destroy camera drawer");
                    }

                    if (cameraEglBase != null) {
                        // Native is told to remove the camera context only when an EglBase
                        // existed. The call is skipped if the engine has already been collected,
                        // but the local release below still happens.
                        AliRtcEngineImpl engine = engineRef.get();
                        if (engine != null) {
                            engine.nativePushExternalRemoveEGLContext(engineHandle, cameraTrackValue, true);
                        }
                        cameraEglBase.release();
                        cameraEglBase = null;
                        AlivcLogger.info(TAG, "destroy camera egl");
                    }

                    // Matches a lockBeforeUseTexture taken in the push callable. Unlock failures
                    // are swallowed, and the helper is dropped so the next session fetches a fresh
                    // one from native.
                    if (cameraSurfaceHelper != null) {
                        try {
                            cameraSurfaceHelper.unlockAfterUseTexture();
                        } catch(Exception e) { }
                        cameraSurfaceHelper = null;
                    }
                    return null;
                }
            });
        }

        // removeCallbacksAndMessages(null) discards every pending message and runnable for this
        // handler. quitSafely then stops the looper once the messages that were already due have
        // been handled.
        if (cameraHandler != null) {
            cameraHandler.removeCallbacksAndMessages(null);
            cameraHandler = null;
        }

        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
            AlivcLogger.info(TAG, "destroy camera push thread");

        }

        // Only the EGL14 context is cleared here. The next EGL14 camera frame therefore compares
        // against null and rebuilds.
        cameraEglContext14 = null;


        if (screenHandler != null && screenThread != null) {
            j.a(screenHandler, new Callable<Void>() {
                @Override
                public Void call() {

                    if (screenTextureId != 0) {
                        GLES20.glDeleteFramebuffers(1, new int[]{screenFramebufferId}, 0);
                        GLES20.glDeleteTextures(1, new int[]{screenTextureId}, 0);
                    }
                    screenTextureId = 0;
                    screenFramebufferId = 0;

                    if (screenDrawer != null) {
                        screenDrawer.a();
                        screenDrawer = null;
                        AlivcLogger.info(TAG, "destroy screen drawer");
                    }

                    if (screenEglBase != null) {
                        AliRtcEngineImpl engine = engineRef.get();
                        if (engine != null) {
                            engine.nativePushExternalRemoveEGLContext(engineHandle, screenTrackValue, true);
                        }
                        screenEglBase.release();
                        screenEglBase = null;
                        AlivcLogger.info(TAG, "destroy screen egl");
                    }

                    if (screenSurfaceHelper != null) {
                        try {
                            screenSurfaceHelper.unlockAfterUseTexture();
                        } catch(Exception e) { }
                        screenSurfaceHelper = null;
                    }
                    return null;
                }
            });
        }

        if (screenHandler != null) {
            screenHandler.removeCallbacksAndMessages(null);
            screenHandler = null;
        }

        if (screenThread != null) {
            screenThread.quitSafely();
            screenThread = null;
            AlivcLogger.info(TAG, "destroy screen push thread");
        }

        screenEglContext14 = null;
    }

    /**
     * Async-mode counterpart of updateTrackStateSync. Enabling records the texture flag and lazily
     * starts the track's push thread. Disabling performs the same per-track teardown as
     * destroyExternalEnvAsync, and also clears the colour buffer before the texture is deleted.
     */
    private void updateTrackState(boolean enable, boolean isTexture, AliRtcEngine.AliRtcVideoTrack track) {
        if (enable) {
            useTexture = isTexture;
            if (useTexture) {
                // 根据流类型创建对应的推流线程
                if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    // The null check makes a repeated enable reuse the existing thread and handler
                    // instead of starting a second thread.
                    if (cameraThread == null) {
                        cameraThread = new HandlerThread("AliRTC_PUSH_CAMERA");
                        cameraThread.start();
                        cameraHandler = new Handler(cameraThread.getLooper());
                        AlivcLogger.info(TAG, "create camera push thread");
                    }
                }
                if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    if (screenThread == null) {
                        screenThread = new HandlerThread("AliRTC_PUSH_SCREEN");
                        screenThread.start();
                        screenHandler = new Handler(screenThread.getLooper());
                        AlivcLogger.info(TAG, "create screen push thread");
                    }
                }
            }
        } else {

            // After an RGBA fallback, the sync disable runs first. It nulls this track's handler
            // and thread, so the teardown that follows for the same track finds nothing to queue.
            if (pendingEnvDestroy) {
                updateTrackStateSync(enable, isTexture, track);
                pendingEnvDestroy = false;
            }
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                // Refreshes the value that is later sent to nativePushExternalRemoveEGLContext,
                // from the track that is actually being disabled.
                cameraTrackValue = track.getValue();
                if (cameraHandler != null && cameraThread != null) {
                    j.a(cameraHandler, new Callable<Void>() {
                        @Override
                        public Void call() {
                            if (cameraTextureId != 0) {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); // 设置清屏颜色为黑色
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); // 清屏颜色缓冲区
                            GLES20.glDeleteFramebuffers(1, new int[]{cameraFramebufferId}, 0);
                            GLES20.glDeleteTextures(1, new int[]{cameraTextureId}, 0);
                            }
                            cameraTextureId = 0;
                            cameraFramebufferId = 0;
                            
                            if (cameraDrawer != null) {
                                cameraDrawer.a();
                                cameraDrawer = null;
                            }
                            if (cameraEglBase != null) {
                                AliRtcEngineImpl engine = engineRef.get();
                                if (engine != null) {
                                    engine.nativePushExternalRemoveEGLContext(engineHandle, cameraTrackValue, true);
                                }
                                cameraEglBase.release();
                                cameraEglBase = null;
                            }

                            if (cameraSurfaceHelper != null) {
                                try {
                                    cameraSurfaceHelper.unlockAfterUseTexture();
                                } catch(Exception e) { }
                                cameraSurfaceHelper = null;
                            }
                            // Logged from inside the callable, so the message marks when the
                            // cleanup ran rather than when it was queued.
                            AlivcLogger.info(TAG, "delete  GlRectDrawer");
                            return null;
                        }
                    });
                }
                if (cameraHandler != null) {
                    cameraHandler.removeCallbacksAndMessages(null);
                    cameraHandler = null;
                }
                if (cameraThread != null) {
                    cameraThread.quitSafely();
                    cameraThread = null;
                    AlivcLogger.info(TAG, "destroy camera push thread");

                }
                cameraEglContext14 = null;

            }
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    // Same per-track teardown as the camera branch above, applied to the screen
                    // fields and the screen handler.
                    screenTrackValue = track.getValue();
                if (screenHandler != null && screenThread != null) {
                    j.a(screenHandler, new Callable<Void>() {
                        @Override
                        public Void call() {
                            if (screenTextureId != 0) {
                            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f); // 设置清屏颜色为黑色
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); // 清屏颜色缓冲区
                            GLES20.glDeleteFramebuffers(1, new int[]{screenFramebufferId}, 0);
                            GLES20.glDeleteTextures(1, new int[]{screenTextureId}, 0);
                            }
                            screenTextureId = 0;
                            screenFramebufferId = 0;

                            if (screenDrawer != null) {
                                screenDrawer.a();
                                screenDrawer = null;
                            }
                            if (screenEglBase != null) {
                                AliRtcEngineImpl engine = engineRef.get();
                                if (engine != null) {
                                    engine.nativePushExternalRemoveEGLContext(engineHandle, screenTrackValue, true);
                                }
                                screenEglBase.release();
                                screenEglBase = null;
                            }
                            if (screenSurfaceHelper != null) {
                                try {
                                    screenSurfaceHelper.unlockAfterUseTexture();
                                } catch(Exception e) { }
                                screenSurfaceHelper = null;
                            }
                            AlivcLogger.info(TAG, "delete  GlRectDrawer");
                            return null;
                        }
                    });
                }
                if (screenHandler != null) {
                    screenHandler.removeCallbacksAndMessages(null);
                    screenHandler = null;
                }
                if (screenThread != null) {
                    screenThread.quitSafely();
                    screenThread = null;
                    AlivcLogger.info(TAG, "destroy screen push thread");
                }
                    // Clearing the cached screen context makes the next EGL14 screen frame take
                    // the rebuild branch.
                    screenEglContext14 = null;
            }
        }
    }

    /**
     * An id of 0 means "not created yet". The push callable creates the texture and framebuffer on
     * first use; context rebuilds and teardowns delete them and reset the ids to 0.
     */
    private int cameraTextureId = 0;
    private int cameraFramebufferId = 0;
    private int screenTextureId = 0;
    private int screenFramebufferId = 0;

    /**
     * Fetched lazily from native, with index 0 for the camera and 1 for the screen. Each push
     * locks the helper before its GL work and unlocks it before handing the frame to native.
     */
    private SurfaceTextureHelper cameraSurfaceHelper = null;
    private SurfaceTextureHelper screenSurfaceHelper = null;

    /**
     * Width and height of the camera and screen persistent textures, at index 0 and index 1.
     * Comparing them with each frame's size decides whether the texture storage must be
     * reallocated.
     */
    private final int[] cameraTextureSize = new int[2];
    private final int[] screenTextureSize = new int[2];

    /**
     * Async texture route. It validates the frame and picks the EGL version, sends EGL10 frames to
     * pushTextureFrameAsRgba, and rebuilds the track's EglBase and drawer when the producer
     * context changes. It then builds a callable that renders the frame into the track's
     * persistent texture and pushes that texture to native. The result is whatever j.a returns for
     * that callable, or -1 when the track has no handler or an exception escapes.
     */
    private int pushTextureFrame(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack track) {
        try {
            // A texture id of 0 passes this check; only negative ids or a frame that carries
            // neither context are rejected.
            if ((frame.textureId < 0) || (frame.eglContext14 == null && frame.eglContext10 == null)) {
                AlivcLogger.error(TAG, "[EVF], error textureId = " + frame.textureId + ", eglContext14=" + frame.eglContext14+", eglContext=10"+frame.eglContext10);
                return -1;
            }

            // Selection rules: EGL14 is used when it is supported and the frame carries an EGL14
            // context; any frame carrying an EGL10 context otherwise uses EGL10. Example: on a
            // device without EGL14, a frame that carries only eglContext14 falls to the else
            // branch and gets -1.
            boolean isEgl14;
            if (EglBase14.isEGL14Supported() && frame.eglContext14 != null) {
                isEgl14 = true;
            } else if ((EglBase14.isEGL14Supported() && frame.eglContext10 != null) ||
                    (!EglBase14.isEGL14Supported() && frame.eglContext10 != null)) {
                isEgl14 = false;
            } else {
                AlivcLogger.error(TAG, "[API][EVF] fail, support egl with wrong params");
                return -1;
            }

            if (!isEgl14) {
                // Makes sure the push thread for this track exists and resets its in-flight
                // counter once, before the first RGBA frame queues work on it.
                if (!pendingEnvDestroy) {
                    // Run only on the first fallback frame. updateTrackStateSync with enable true
                    // resets the in-flight counter and starts the thread if it is missing; later
                    // fallback frames skip it so the counter is not reset while frames are still
                    // queued.
                    updateTrackStateSync(true, true, track);
                }
                pendingEnvDestroy = true;

                return pushTextureFrameAsRgba(frame, track);
            }

            // Comparison is by native handle, so a new wrapper object around the same EGL context
            // does not count as a change. Example: on the first frame the cached context is null,
            // checkContext is true and a rebuild is queued.
            boolean checkContext = false;
            if (isEgl14) {
                if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    checkContext = screenEglContext14 == null || screenEglContext14.getNativeHandle() != frame.eglContext14.getNativeHandle();
                } else {
                    checkContext = cameraEglContext14 == null || cameraEglContext14.getNativeHandle() != frame.eglContext14.getNativeHandle();
                }
            } else {
                checkContext = cameraEglContext10 != frame.eglContext10;
            }

            // Passed to native with the pushed frame, so native learns that the output texture now
            // lives in a new shared context.
            boolean rebuildNotify = false;
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                if (checkContext) {
                    rebuildNotify = true;
                    AlivcLogger.info(TAG, "[EVF] last camera eglcontext:" + (isEgl14 ? cameraEglContext14 : cameraEglContext10) + ", new eglcontext:" + (isEgl14 ? frame.eglContext14 : frame.eglContext10));
                    if (cameraHandler != null && cameraThread != null) {
                        // Old GL objects belong to the previous shared context, so they are
                        // deleted while that context is still current on this thread. Only then is
                        // the old EglBase released and replaced by one sharing the new producer
                        // context.
                        j.a(cameraHandler, new Callable<Void>() {
                            @Override
                            public Void call() {

                                if (cameraTextureId != 0) {
                                    GLES20.glDeleteFramebuffers(1, new int[]{cameraFramebufferId}, 0);
                                    GLES20.glDeleteTextures(1, new int[]{cameraTextureId}, 0);
                                }
                                cameraTextureId = 0;
                                cameraFramebufferId = 0;

                                if (cameraDrawer != null) {
                                    cameraDrawer.a();
                                    cameraDrawer = null;
                                }
                                if (cameraEglBase != null) {
                                    cameraEglBase.release();
                                    cameraEglBase = null;
                                }

                                if (cameraSurfaceHelper != null) {
                                    try {
                                        cameraSurfaceHelper.unlockAfterUseTexture();
                                    } catch(Exception e) { }
                                    cameraSurfaceHelper = null;
                                }

                                // The new context is cached at the same moment the EglBase is
                                // built, so a later frame with the same native handle skips the
                                // rebuild.
                                if (isEgl14) {
                                    cameraEglContext14 = frame.eglContext14;
                                    cameraEglBase = createEglBase(new EglBase14.Context(frame.eglContext14));
                                } else {
                                    cameraEglContext10 = frame.eglContext10;
                                    cameraEglBase = createEglBase(new EglBase10.b(frame.eglContext10));
                                }

                                cameraDrawer = new c();
                                AlivcLogger.info(TAG, "create  GlRectDrawer");
                                return null;
                            }
                        });
                    }
                }
            } else if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                if (checkContext) {
                    rebuildNotify = true;
                    AlivcLogger.info(TAG, "[EVF] last screen eglcontext:" + (isEgl14 ? screenEglContext14 : screenEglContext10) + ", new eglcontext:" + (isEgl14 ? frame.eglContext14 : frame.eglContext10));
                    if (screenHandler != null && screenThread != null) {
                        j.a(screenHandler, new Callable<Void>() {
                            @Override
                            public Void call() {
                                if (screenTextureId != 0) {
                                    GLES20.glDeleteFramebuffers(1, new int[]{screenFramebufferId}, 0);
                                    GLES20.glDeleteTextures(1, new int[]{screenTextureId}, 0);
                                }
                                screenTextureId = 0;
                                screenFramebufferId = 0;

                                if (screenDrawer != null) {
                                    screenDrawer.a();
                                    screenDrawer = null;
                                }
                                if (screenEglBase != null) {
                                    // Before releasing the old screen EglBase, native is told to
                                    // drop the context it had registered for the screen track.
                                    AliRtcEngineImpl engine = engineRef.get();
                                    if (engine != null) {
                                        engine.nativePushExternalRemoveEGLContext(engineHandle,screenTrackValue,true);
                                    }
                                    screenEglBase.release();
                                    screenEglBase = null;
                                }
                                if (screenSurfaceHelper != null) {
                                    try {
                                        screenSurfaceHelper.unlockAfterUseTexture();
                                    } catch(Exception e) { }
                                    screenSurfaceHelper = null;
                                }

                                if (isEgl14) {
                                    screenEglContext14 = frame.eglContext14;
                                    screenEglBase = createEglBase(new EglBase14.Context(frame.eglContext14));
                                } else {
                                    screenEglContext10 = frame.eglContext10;
                                    screenEglBase = createEglBase(new EglBase10.b(frame.eglContext10));
                                }
                                screenDrawer = new c();
                                AlivcLogger.info(TAG, "create  GlRectDrawer");
                                return null;
                            }
                        });
                    }
                }
            }
            // Effectively final copies, because the anonymous callable below cannot capture the
            // mutable locals.
            boolean finalRebuild = rebuildNotify;
            boolean finalIsEgl14 = isEgl14;
            // The callable performs these steps: lock the helper; create or resize the output
            // texture; render the source into it; wait for GL; restore the framebuffer binding;
            // wrap the output as a Texture2D frame; unlock; push to native.
            Callable<Integer> pushCallable = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {

                    int outTexture = 0;
                    c outDrawer = null;
                    EglBase outEglBase;

                    // Per-track state is read when the callable runs, not when it is built, so it
                    // sees any EglBase and drawer that a rebuild callable installed.
                    if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                        outTexture = screenTextureId;
                        outDrawer = screenDrawer;
                        outEglBase = screenEglBase;
                        // If fetching or locking the helper throws, the helper is unlocked and
                        // dropped and the push continues without it. The next frame then asks
                        // native for a helper again.
                        try {
                            if (screenSurfaceHelper == null) {
                                AliRtcEngineImpl engine = engineRef.get();
                                if (engine != null) {
                                    screenSurfaceHelper = engine.nativeGetExternalSurfaceTextureHelper(engineHandle, 1);
                                }
                            }
                            if (screenSurfaceHelper != null) {
                                screenSurfaceHelper.lockBeforeUseTexture();
                            }
                        } catch (Exception e) {
                            if (screenSurfaceHelper != null) {
                                try {
                                    screenSurfaceHelper.unlockAfterUseTexture();
                                } catch(Exception ex) { }
                                screenSurfaceHelper = null;
                            }
                        }
                    } else {
                        outTexture = cameraTextureId;
                        outDrawer = cameraDrawer;
                        outEglBase = cameraEglBase;
                        try {
                            if (cameraSurfaceHelper == null) {
                                AliRtcEngineImpl engine = engineRef.get();
                                if (engine != null) {
                                    cameraSurfaceHelper = engine.nativeGetExternalSurfaceTextureHelper(engineHandle, 0);
                                }
                            }
                            if (cameraSurfaceHelper != null) {
                                cameraSurfaceHelper.lockBeforeUseTexture();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (cameraSurfaceHelper != null) {
                                try {
                                    cameraSurfaceHelper.unlockAfterUseTexture();
                                } catch(Exception ex) { }
                                cameraSurfaceHelper = null;
                            }
                        }
                    }

                    final int width = frame.width;
                    final int height = frame.height;

                    // The current framebuffer binding is saved so the shared context is left bound
                    // as it was found, both on success and on the completeness-failure path.
                    IntBuffer lastFrameBufferBinding = IntBuffer.allocate(1);
                    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, lastFrameBufferBinding);

                    // The output texture and framebuffer are created once, sized to the frame that
                    // triggers creation. Later frames reuse them, resizing the texture when the
                    // frame size changes, until a context rebuild or teardown sets the id back to 0.
                    int[] outSize = track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen ? screenTextureSize : cameraTextureSize;
                    // Storage is reallocated at the new size while keeping the same texture id.
                    // Example: a 1280x720 texture followed by a 720x1280 frame triggers
                    // glTexImage2D at 720x1280; a frame of equal size skips this step.
                    if (outTexture != 0 && (outSize[0] != width || outSize[1] != height)) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outTexture);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                    }
                    // The size is recorded before the creation branch, so a texture created just
                    // below also has its size stored.
                    outSize[0] = width;
                    outSize[1] = height;
                    // First frame after creation or a rebuild: allocate an RGBA texture at the
                    // frame size with linear filtering and edge clamping, attach it to a new
                    // framebuffer as colour attachment 0, and check completeness.
                    if (outTexture == 0) {
                        int[] outTextures = new int[1];
                        GLES20.glGenTextures(1, outTextures, 0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outTextures[0]);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                        int[] framebuffer = new int[1];
                        GLES20.glGenFramebuffers(1, framebuffer, 0);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
                        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, outTextures[0], 0);
                        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                        // On an incomplete framebuffer both objects are deleted, the binding is
                        // restored and the helper unlocked. The ids stay 0, so the next frame
                        // tries to create them again; this frame returns -1.
                        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                            Log.e(TAG, "glCheckFramebufferStatus, status = " + status);
                            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
                            GLES20.glDeleteTextures(1, outTextures, 0);
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, lastFrameBufferBinding.get());
                            SurfaceTextureHelper lockedHelper = track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen ? screenSurfaceHelper : cameraSurfaceHelper;
                            if (lockedHelper != null) {
                                try {
                                    lockedHelper.unlockAfterUseTexture();
                                } catch(Exception ex) { }
                            }
                            return -1;
                        }
                        // The ids are stored so later frames take the reuse branch, and teardowns
                        // know what to delete.
                        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                            screenTextureId = outTextures[0];
                            screenFramebufferId = framebuffer[0];
                            outTexture = screenTextureId;
                        } else {
                            cameraTextureId = outTextures[0];
                            cameraFramebufferId = framebuffer[0];
                            outTexture = cameraTextureId;
                        }
                    } else {
                        // Reuse branch: binding the stored framebuffer makes the stored texture
                        // the render target for d.
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen ? screenFramebufferId : cameraFramebufferId);
                    }

                    // d receives the source texture id, its transform matrix and a viewport
                    // covering the full frame. glFinish blocks until the GL commands complete, so
                    // the output texture is finished before it is handed on.
                    outDrawer.d(frame.textureId, frame.transformMatrix, frame.width, frame.height, 0, 0, frame.width, frame.height);
                    GLES20.glFinish();

                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, lastFrameBufferBinding.get());
                    // The output frame carries an identity matrix; the source matrix was handed to
                    // d together with the source texture.
                    final float[] outTransformMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
                    AliRtcEngine.AliRtcRawDataFrame newRawFrame;
                    // The EGL context attached to the output frame comes from the track's own
                    // EglBase, cast to the class that matches the chosen EGL version.
                    if (finalIsEgl14)
                        newRawFrame = new AliRtcEngine.AliRtcRawDataFrame(outTexture, AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D, frame.width, frame.height, outTransformMatrix, 0, 0, frame.width, frame.height, ((EglBase14) outEglBase).getEglContext());
                    else
                        newRawFrame = new AliRtcEngine.AliRtcRawDataFrame(outTexture, AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatTexture2D, frame.width, frame.height, outTransformMatrix, 0, 0, frame.width, frame.height, ((EglBase10) outEglBase).getEglContext());

                    // trackStats may be cleared by setExternalVideoSource on another thread, so
                    // the lookup is done under statsLock.
                    synchronized(statsLock) {
                        if (trackStats.containsKey(track.getValue())) {
                            FrameStats stats = trackStats.get(track.getValue());
                            if (stats.firstFrame) {
                                AlivcLogger.info(TAG, "[EVF] track:" + track + " first frame call nativePushExternalVideoFrame");
                            }
                        }
                    }

                    // The helper is unlocked before the native push, and failures here are
                    // swallowed so the frame is still pushed.
                    try {
                        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                            if (screenSurfaceHelper != null) {
                                screenSurfaceHelper.unlockAfterUseTexture();
                            }
                        } else {
                            if (cameraSurfaceHelper != null) {
                                cameraSurfaceHelper.unlockAfterUseTexture();
                            }
                        }
                    } catch(Exception e) { }

                    // Stays -1 when the engine has been collected; otherwise the native result is
                    // returned to the caller through j.a.
                    int ret = -1;
                    AliRtcEngineImpl engine = engineRef.get();
                    if (engine != null) {
                        ret = engine.nativePushExternalVideoFrameWithTexture(engineHandle, newRawFrame, track.getValue(), finalRebuild);
                    }
                    return ret;
                }
            };

            // With no handler for the track, neither branch returns and the method falls through
            // to -1.
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                if (cameraHandler != null) {
                    return j.a(cameraHandler, pushCallable);
                }
            }

            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                if (screenHandler != null) {
                    return  j.a(screenHandler, pushCallable);
                }
            }


        } catch (Exception e) {
            // Any exception on this side releases the lock that the track's helper may still hold,
            // then yields -1.
            AlivcLogger.info(TAG, "[EVF], failed, " + e.getMessage());
            try {
                if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    if (screenSurfaceHelper != null) {
                        screenSurfaceHelper.unlockAfterUseTexture();
                    }
                } else {
                    if (cameraSurfaceHelper != null) {
                        cameraSurfaceHelper.unlockAfterUseTexture();
                    }
                }
            } catch(Exception ex) { }
        }
        return -1;
    }

    /**
     * Sync texture route, also used for EGL10 fallback frames. On a context change it rebuilds the
     * track's EglBase and drawer, refuses the frame if they are missing, and limits queued frames
     * per track. The queued runnable renders into a temporary texture, reads the pixels back into
     * RGBA bytes and pushes them with the frame's rotation. It returns 0 when the frame is queued
     * or dropped for load, and -1 on a validation or runtime failure.
     */
    private int pushTextureFrameAsRgba(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack track) {

        if ((frame.textureId < 0) ||
                (frame.eglContext14 == null && frame.eglContext10 == null)) {
            AlivcLogger.error(TAG,  "[EVF], error textureId = " + frame.textureId + ", eglContext14=" + frame.eglContext14+", eglContext=10"+frame.eglContext10);
            return -1;
        }

        try {
            boolean isEgl14;
            if (EglBase14.isEGL14Supported() && frame.eglContext14 != null) {
                isEgl14 = true;
            } else if ((EglBase14.isEGL14Supported() && frame.eglContext10 != null) ||
                    (!EglBase14.isEGL14Supported() && frame.eglContext10 != null)) {
                isEgl14 = false;
            } else {
                AlivcLogger.error(TAG, "[API][EVF] fail, support egl with wrong params");
                return -1;
            }
            boolean checkContext = false;
            if (isEgl14) {
                checkContext = track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen
                        ? (screenEglContext14 == null || screenEglContext14.getNativeHandle() != frame.eglContext14.getNativeHandle())
                        : (cameraEglContext14 == null || cameraEglContext14.getNativeHandle() != frame.eglContext14.getNativeHandle());
            } else {
                // EGL10 contexts are compared by object reference; EGL14 contexts are compared by
                // native handle as in the async route.
                checkContext = track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen ? screenEglContext10 != frame.eglContext10 : cameraEglContext10 != frame.eglContext10;
            }
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                if (checkContext) {
                    AlivcLogger.info(TAG, "[EVF] last camera eglcontext:" + (isEgl14 ? cameraEglContext14 : cameraEglContext10) + ", new eglcontext:" + (isEgl14 ? frame.eglContext14 : frame.eglContext10));
                    if (cameraHandler != null && cameraThread != null) {
                        // No persistent texture exists on this route, so a rebuild only swaps the
                        // drawer and EglBase. A RuntimeException is logged and can leave either
                        // field null, which the check below then rejects.
                        j.a(cameraHandler, new Callable<Void>() {
                            @Override
                            public Void call() {
                                try {
                                    if (cameraDrawer != null) {
                                        cameraDrawer.a();
                                        cameraDrawer = null;
                                    }
                                    if (cameraEglBase != null) {
                                        cameraEglBase.release();
                                        cameraEglBase = null;
                                    }

                                    if (isEgl14) {
                                        cameraEglContext14 = frame.eglContext14;
                                        cameraEglBase = createEglBase(new EglBase14.Context(frame.eglContext14));
                                    } else {
                                        cameraEglContext10 = frame.eglContext10;
                                        cameraEglBase = createEglBase(new EglBase10.b(frame.eglContext10));
                                    }
                                    cameraDrawer = new c();
                                    AlivcLogger.info(TAG, "create  GlRectDrawer");
                                } catch (RuntimeException e) {
                                    AlivcLogger.error(TAG, "camera release failure:" + e.getMessage());
                                }
                                return null;
                            }
                        });
                    }
                }
            } else if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                if (checkContext) {
                    AlivcLogger.info(TAG, "[EVF] last screen eglcontext:" + (isEgl14 ? screenEglContext14 : screenEglContext10) + ", new eglcontext:" + (isEgl14 ? frame.eglContext14 : frame.eglContext10));

                    if (screenHandler != null && screenThread != null) {
                        j.a(screenHandler, new Callable<Void>() {
                            @Override
                            public Void call() {
                                try {
                                    if (screenDrawer != null) {
                                        screenDrawer.a();
                                        screenDrawer = null;
                                    }
                                    if (screenEglBase != null) {
                                        screenEglBase.release();
                                        screenEglBase = null;
                                    }

                                    if (isEgl14) {
                                        screenEglContext14 = frame.eglContext14;
                                        screenEglBase = createEglBase(new EglBase14.Context(frame.eglContext14));
                                    } else {
                                        screenEglContext10 = frame.eglContext10;
                                        screenEglBase = createEglBase(new EglBase10.b(frame.eglContext10));
                                    }
                                    screenDrawer = new c();
                                    AlivcLogger.info(TAG, "create  GlRectDrawer");
                                } catch (RuntimeException e) {
                                    AlivcLogger.error(TAG, "screen release failure:" + e.getMessage());
                                }
                                return null;
                            }
                        });
                    }
                }
            }

            // These fields are read on the caller's thread. A track whose EglBase or drawer is
            // still null, for example because it has no handler, gets -1 and nothing is queued.
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                if (screenEglBase == null || screenDrawer == null) {
                    AlivcLogger.error(TAG, "[API][EVF] screen gl error");
                    return -1;
                }
            }
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                if (cameraEglBase == null || cameraDrawer == null) {
                    AlivcLogger.error(TAG, "[API][EVF] camera gl error");
                    return -1;
                }
            }

            Handler tmpHandler = null;
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                tmpHandler = cameraHandler;
                // The counter goes up for each queued frame and comes down in the runnable's
                // finally block. Example: with two frames still pending, a third raises it to 3,
                // which is over 2, so it is put back to 2 and the frame is dropped with 0 rather
                // than an error.
                if (cameraInFlight.incrementAndGet() > 2) {
                    AlivcLogger.error(TAG, "[EVF] drop camera frames " );
                    cameraInFlight.decrementAndGet();
                    return 0;
                }
            } else {
                tmpHandler = screenHandler;
                if (screenInFlight.incrementAndGet() > 2) {
                    AlivcLogger.error(TAG, "[EVF] drop screen frames " );
                    screenInFlight.decrementAndGet();
                    return 0;
                }
            }
            j.a(tmpHandler, new Runnable() {
                @Override
                public void run() {
                    try {
                        // An early return still passes through finally, so the in-flight slot is
                        // released even when the frame is skipped.
                        if (engineHandle == 0) {
                            AlivcLogger.error(TAG, "[EVF] error mRtcEngineHandler null");
                            return;
                        }

                        long startCostTime = SystemClock.elapsedRealtime();
                        final int width = frame.width;
                        final int height = frame.height;

                        IntBuffer lastFrameBufferBinding = IntBuffer.allocate(1);
                        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, lastFrameBufferBinding);
                        // A temporary texture and framebuffer are created for each frame and
                        // deleted after the readback, so nothing persists on this track between
                        // frames.
                        int[] framebuffer = new int[1];
                        int[] textures = new int[1];

                        GLES20.glGenTextures(1, textures, 0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

                        GLES20.glGenFramebuffers(1, framebuffer, 0);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
                        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[0], 0);

                        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
                        // On an incomplete framebuffer the frame is dropped silently. The previous
                        // binding is not restored on this path, and the return still goes through
                        // finally.
                        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                            AlivcLogger.error(TAG, "glCheckFramebufferStatus, status = " + status);
                            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
                            GLES20.glDeleteTextures(1, textures, 0);
                            return;
                        }

                        // Tightly packed RGBA needs four bytes per pixel. Example: 1280x720 gives
                        // 3,686,400 bytes.
                        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
                        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                            screenDrawer.c(frame.textureId, frame.transformMatrix, frame.width, frame.height, 0, 0, frame.width, frame.height);
                        } else {
                            cameraDrawer.c(frame.textureId, frame.transformMatrix, frame.width, frame.height, 0, 0, frame.width, frame.height);
                        }

                        // glReadPixels reads from the currently bound framebuffer, which is the
                        // temporary one holding the rendered frame, in rows starting at the
                        // bottom-left origin.
                        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

                        int error = 0;
                        // Every pending GL error is drained and logged, so later glGetError checks
                        // start clean. Errors do not stop the push.
                        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
                            Log.e("MyGLRenderer", "glGetError 1: " + error);
                            // 处理 OpenGL 错误日志
                        }
                        // Rewinding resets the buffer position to 0 before its contents are
                        // wrapped into the new frame.
                        buffer.rewind();
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, lastFrameBufferBinding.get());
                        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
                        GLES20.glDeleteTextures(1, textures, 0);

                        // RGBA is a single plane, so only stride[0] is set, to width times 4; the
                        // other two stay 0. Example: width 1280 gives 5120.
                        int[] stride = new int[3];
                        stride[0] = frame.width * 4;
                        stride[1] = 0;
                        stride[2] = 0;
                        byte[] bt = buffer.array();
                        // The frame length passed to native is the full buffer capacity, which
                        // equals width * height * 4.
                        AliRtcEngine.AliRtcRawDataFrame newFrame = new AliRtcEngine.AliRtcRawDataFrame(bt, AliRtcEngine.AliRtcVideoFormat.AliRtcVideoFormatRGBA, frame.width, frame.height, stride, frame.rotation, buffer.capacity());

                        long costTime = SystemClock.elapsedRealtime() - startCostTime;
                        synchronized(statsLock) {
                            if (trackStats.containsKey(track.getValue())) {
                                FrameStats stats = trackStats.get(track.getValue());
                                if (stats.firstFrame) {
                                    AlivcLogger.info(TAG, "[EVF] track:" + track + " first frame call nativePushExternalVideoFrame");
                                }
                            }
                        }

                        AliRtcEngineImpl engine = engineRef.get();
                        if (engine != null) {
                            engine.nativePushExternalVideoFrame(engineHandle, newFrame, track.getValue());
                        }
                    }
                    catch (Exception e) {
                        AlivcLogger.error(TAG, "[EVF], exception:" + e.getMessage());
                    } finally {
                        // The decrement in finally runs after success, an early return or an
                        // exception, so a failed frame cannot keep its in-flight slot.
                        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                            cameraInFlight.decrementAndGet();
                        } else {
                            screenInFlight.decrementAndGet();
                        }
                    }
                }
            });
        } catch (RuntimeException e) {
            AlivcLogger.error(TAG, "[EVF], failed, " + e.getMessage());
            return -1;
        }
        // 0 here means the frame was handed to j.a with the track's handler, not that native
        // accepted it.
        return 0;
    }

    /**
     * Sync-mode teardown for both tracks. Each track's callable calls a() on the drawer, asks
     * native to remove the registered context and releases the EglBase. The handler queue is then
     * cleared, the thread quit, and both cached contexts nulled so the next texture frame
     * rebuilds. There are no persistent textures to delete here, because the RGBA route deletes
     * its temporary ones after every frame.
     */
    private void destroyExternalEnv() {

        AlivcLogger.info(TAG, "destroyExternalEnv");

        if (cameraHandler != null && cameraThread != null) {
            j.a(cameraHandler, new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        if (cameraDrawer != null) {
                            cameraDrawer.a();
                            cameraDrawer = null;
                            AlivcLogger.info(TAG, "destroy camera drawer");
                        }
                        if (cameraEglBase != null) {
                            AliRtcEngineImpl engine = engineRef.get();
                            if (engine != null) {
                                engine.nativePushExternalRemoveEGLContext(engineHandle, cameraTrackValue, true);
                            }
                            cameraEglBase.release();
                            cameraEglBase = null;
                            AlivcLogger.info(TAG, "destroy camera egl");
                        }
                    } catch (RuntimeException e) {
                        AlivcLogger.error(TAG, "camera release failure:" + e.getMessage());
                    }
                    return null;
                }
            });
        }
        if (cameraHandler != null) {
            cameraHandler.removeCallbacksAndMessages(null);
            cameraHandler = null;
        }
        if (cameraThread != null) {
            cameraThread.quitSafely();
            cameraThread = null;
            AlivcLogger.info(TAG, "destroy camera push thread");
        }
        // Both the EGL10 and EGL14 caches are cleared, so a frame of either kind after teardown
        // sees a context change.
        cameraEglContext10 = null;
        cameraEglContext14 = null;


        if (screenHandler != null && screenThread != null) {
            j.a(screenHandler, new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        if (screenDrawer != null) {
                            screenDrawer.a();
                            screenDrawer = null;
                            AlivcLogger.info(TAG, "destroy screen drawer");
                        }
                        if (screenEglBase != null) {
                            AliRtcEngineImpl engine = engineRef.get();
                            if (engine != null) {
                                engine.nativePushExternalRemoveEGLContext(engineHandle, screenTrackValue, true);
                            }
                            screenEglBase.release();
                            screenEglBase = null;
                            AlivcLogger.info(TAG, "destroy screen egl");
                        }
                    } catch (RuntimeException e) {
                        AlivcLogger.error(TAG, "screen release failure:" + e.getMessage());
                    }
                    return null;
                }
            });
        }
        if (screenHandler != null) {
            screenHandler.removeCallbacksAndMessages(null);
            screenHandler = null;
        }
        if (screenThread != null) {
            screenThread.quitSafely();
            screenThread = null;
            AlivcLogger.info(TAG, "destroy screen push thread");
        }
        screenEglContext10 = null;
        screenEglContext14 = null;
    }

    /**
     * Sync-mode track setup and teardown. It records the texture flag and resets the in-flight
     * counter for the track. Enabling lazily starts the track's push thread; disabling calls a()
     * on the drawer, releases the EglBase without notifying native, quits the thread and clears
     * the cached contexts.
     */
    private void updateTrackStateSync(boolean enable, boolean isTexture, AliRtcEngine.AliRtcVideoTrack track) {
        useTexture = isTexture;
        if (useTexture) {
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                // Runnables discarded by removeCallbacksAndMessages never reach their finally
                // block, so their increments would stay counted. Resetting to 0 stops those
                // leftovers from holding a new session at its limit of 2.
                cameraInFlight.set(0);
                AlivcLogger.info(TAG, "setExternalVideoSource reset camera count " );
            }
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                screenInFlight.set(0);
                AlivcLogger.info(TAG, "setExternalVideoSource reset screen count " );
            }
        }
        if (enable) {
            if (useTexture) {
                // 根据流类型创建对应的推流线程
                if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    if (cameraThread == null) {
                        cameraThread = new HandlerThread("AliRTC_PUSH_CAMERA");
                        cameraThread.start();
                        cameraHandler = new Handler(cameraThread.getLooper());
                        AlivcLogger.info(TAG, "create camera push thread");
                    }

                }
                if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    if (screenThread == null) {
                        screenThread = new HandlerThread("AliRTC_PUSH_SCREEN");
                        screenThread.start();
                        screenHandler = new Handler(screenThread.getLooper());
                        AlivcLogger.info(TAG, "create screen push thread");
                    }
                }
            }
        } else {
            // Cleanup is handed over with the handler before the queue is cleared, the same
            // ordering the async teardown depends on.
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                if (cameraHandler != null && cameraThread != null) {
                    j.a(cameraHandler, new Callable<Void>() {
                        @Override
                        public Void call() {
                            try {
                                if (cameraDrawer != null) {
                                    cameraDrawer.a();
                                    cameraDrawer = null;
                                }
                                if (cameraEglBase != null) {
                                    cameraEglBase.release();
                                    cameraEglBase = null;
                                }
                                AlivcLogger.info(TAG, "delete  GlRectDrawer");
                            } catch (RuntimeException e) {
                                AlivcLogger.error(TAG, "camera release failure:" + e.getMessage());
                            }
                            return null;
                        }
                    });
                }
                if (cameraHandler != null) {
                    cameraHandler.removeCallbacksAndMessages(null);
                    cameraHandler = null;
                }
                if (cameraThread != null) {
                    cameraThread.quitSafely();
                    cameraThread = null;
                    AlivcLogger.info(TAG, "destroy camera push thread");
                }
                // Both caches are nulled, so a re-enabled camera track rebuilds its EGL state on
                // its first frame.
                cameraEglContext10 = null;
                cameraEglContext14 = null;
            }
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                if (screenHandler != null && screenThread != null) {
                    j.a(screenHandler, new Callable<Void>() {
                        @Override
                        public Void call() {
                            try {
                                if (screenDrawer != null) {
                                    screenDrawer.a();
                                    screenDrawer = null;
                                }
                                if (screenEglBase != null) {
                                    screenEglBase.release();
                                    screenEglBase = null;
                                }
                                AlivcLogger.info(TAG, "delete  GlRectDrawer");
                            } catch (RuntimeException e) {
                                AlivcLogger.error(TAG, "screen release failure:" + e.getMessage());
                            }
                            return null;
                        }
                    });
                }
                if (screenHandler != null) {
                    screenHandler.removeCallbacksAndMessages(null);
                    screenHandler = null;
                }
                if (screenThread != null) {
                    screenThread.quitSafely();
                    screenThread = null;
                }
                screenEglContext10 = null;
                screenEglContext14 = null;
            }
        }
    }

    /**
     * Public push entry. It updates the track's report window, sends the frame down the raw, async
     * texture or RGBA texture route according to useTexture and asyncMode, and records slow
     * pushes. It returns the route's result: -1 on failure, 0 for a queued or dropped RGBA frame,
     * otherwise what native returned.
     */
    public int pushVideoFrame(AliRtcEngine.AliRtcRawDataFrame frame, AliRtcEngine.AliRtcVideoTrack track) {

        long now = System.currentTimeMillis();

        // Stats are null until setExternalVideoSource enables a track, and again after any
        // disable. The frame is still pushed in that case, just without bookkeeping.
        FrameStats stats = getTrackStats(track);
        if (stats != null) {
            if (stats.firstFrame) {
                AlivcLogger.info(TAG, "[EVF] first frame, track:" + track + ", useTexture:" + useTexture + ", format:" + frame.format + ", width:" + frame.width + ", height:" + frame.height + ", rotation:" + frame.rotation + ", matrix:" + Arrays.toString(frame.transformMatrix) + ", texId:" + frame.textureId + ", eglcontext:" + frame.eglContext14);
            }

            // Counters are reported and reset once more than slowThresholdMs has passed. Example:
            // lastReportTimeMs 1000 and now 11500 give 10500, which is over 10000, so the counts
            // are logged and the window restarts at 11500.
            if (stats.lastReportTimeMs > 0 && now - stats.lastReportTimeMs > stats.slowThresholdMs) {
                if (stats.longCostCount > 0) {
                    // Average over the slow pushes only. Example: three slow pushes of 60, 80 and
                    // 100 ms give 240 / 3 = 80 ms.
                    long avgCost = stats.longCostCount > 0 ? (stats.totalCostMs / stats.longCostCount) : 0;
                    AlivcLogger.info(TAG, "[EVF], frame count:" + stats.frameCount + ", long cost count:" + stats.longCostCount + ", avg cost:" + avgCost + "ms, max cost:" + stats.maxCostMs + "ms in last " + (now - stats.lastReportTimeMs) + "ms for track:" + track);
                } else {
                    AlivcLogger.info(TAG, "[EVF], frame count:" + stats.frameCount + " in last " + (now - stats.lastReportTimeMs) + "ms for track:" + track);
                }
                stats.lastReportTimeMs = now;
                stats.frameCount = 0;
                stats.longCostCount = 0;
                stats.totalCostMs = 0;
                stats.maxCostMs = 0;
            } else if (stats.lastReportTimeMs  < 0) {
                stats.lastReportTimeMs = now;
            }
            // Counted after a possible reset, so the current frame belongs to the new window.
            stats.frameCount++;

        }

        long start = System.currentTimeMillis();

        int ret = -1;

        // Route choice: with useTexture on, asyncMode selects pushTextureFrame; otherwise
        // pushTextureFrameAsRgba. With useTexture off, the frame goes to native unchanged.
        if (useTexture) {
            if (asyncMode) {
                ret = pushTextureFrame(frame, track);
            } else {
                ret = pushTextureFrameAsRgba(frame, track);
            }
        } else {
            AliRtcEngineImpl engine = engineRef.get();
            if (engine != null) {
                ret = engine.nativePushExternalVideoFrame(engineHandle, frame, track.getValue());
            }
        }

        // Looked up again after the push, so a map cleared in the meantime stops the cost
        // bookkeeping for this frame.
        stats = getTrackStats(track);
        if (stats != null) {

            long cost = System.currentTimeMillis() - start;
            // Only pushes taking 50 ms or more are counted. totalCostMs and maxCostMs cover just
            // those pushes.
            if (cost >= 50) {
                stats.longCostCount++;
                stats.totalCostMs += cost;
                if (cost > stats.maxCostMs) {
                    stats.maxCostMs = cost;
                }
            }

            // firstFrame is cleared only here, after the route has returned; that is what makes
            // the first-frame logs above fire just once per stats entry.
            if (stats.firstFrame) {
                AlivcLogger.info(TAG, "[EVF] track:" + track + " first frame call nativePushExternalVideoFrame ret:" + ret);
                stats.firstFrame = false;
            }
        }

        return ret;
    }

    /**
     * Per-track push bookkeeping. Entries are created and removed under statsLock, but
     * pushVideoFrame updates the fields outside the lock.
     */
    private class FrameStats {
        public boolean firstFrame = true;
        public long frameCount = 0;
        /**
         * 10 * 1000 ms, so reports are logged at most about every ten seconds per track.
         */
        public int slowThresholdMs = 10 * 1000;
        public long lastReportTimeMs = -1;
        public long longCostCount = 0;
        public long totalCostMs = 0;
        public long maxCostMs = 0;
    }

    /**
     * Keyed by the track's int value. The first enable adds entries for camera, screen and both;
     * any disable clears all of them, whichever track it names.
     */
    private HashMap<Integer, FrameStats> trackStats = new HashMap<Integer, FrameStats>();
    private final Object statsLock = new Object();

    private FrameStats getTrackStats(AliRtcEngine.AliRtcVideoTrack track) {
        synchronized (statsLock) {
            return trackStats.get(track.getValue());
        }
    }

    private final boolean textureSupported = true;
    /**
     * Number of RGBA frames per track that have been handed over but not yet finished.
     * pushTextureFrameAsRgba caps each at 2, and updateTrackStateSync resets it.
     */
    private AtomicInteger cameraInFlight = new AtomicInteger(0);
    private AtomicInteger screenInFlight = new AtomicInteger(0);
    /**
     * Read at call time by setExternalVideoSource, pushVideoFrame and release. Switching it
     * between setup and release makes release use the other teardown variant from the one that
     * matches the setup.
     */
    private boolean asyncMode = false;

    /**
     * Only stores the engine reference and native handle. No thread or EGL state exists until
     * setExternalVideoSource enables a texture track.
     */
    public ExternalVideoTextureHelper(AliRtcEngineImpl engine, long nativeInstance) {
        this.engineRef = new WeakReference<>(engine);
        this.engineHandle = nativeInstance;
    }

    /**
     * Tears down both tracks with the teardown variant that matches the current asyncMode.
     */
    public void release() {
        if (asyncMode) {
            destroyExternalEnvAsync();
        } else {
            destroyExternalEnv();
        }
    }

    public void setTextureAsyncMode(boolean enable) {
        asyncMode = enable;
    }

    /**
     * Stats are maintained first, even for tracks rejected below. Enabling adds the three entries
     * once; any disable clears them all. Only camera and screen pass the track check. A
     * non-texture enable just turns useTexture off, and a non-texture disable changes nothing
     * else; texture requests go to the setup or teardown variant that matches asyncMode.
     */
    public void setExternalVideoSource(boolean enable, boolean isTexture, AliRtcEngine.AliRtcVideoTrack track) {

        synchronized (statsLock) {
            if (enable) {
                if (trackStats.isEmpty()) {
                    trackStats.put(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue(), new FrameStats());
                    trackStats.put(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue(), new FrameStats());
                    trackStats.put(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth.getValue(), new FrameStats());
                }
            } else {
                trackStats.clear();
            }
        }

        if (track != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && track != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            AlivcLogger.info(TAG, "setExternalVideoSource error stream type : " + track);
            return;
        }
        // A non-texture disable returns here, so any thread or EGL state built for the track stays
        // in place until release.
        if (!isTexture) {
            if (enable) {
                useTexture = false;
            }
            return;
        }
        if (asyncMode) {
            updateTrackState(enable, isTexture, track);
        } else {
            updateTrackStateSync(enable, isTexture, track);
        }
    }
}
