/*
 * A View that draws nothing itself but exposes a Surface wrapped around a SurfaceTexture supplied
 * by the caller, so a render sink can draw into that texture. The Surface is made in the
 * constructor and released either when setNative receives zero or when the object is finalized.
 * The listener and view status are guarded by mLock, and the native handle by mNativeLock.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

import com.alivc.rtc.loader.NativeLibraryLoader;
import com.alivc.rtc.log.AlivcLogger;

import org.webrtc.model.SophonViewStatus;

/**
 * 为TextureView提供SurfaceTexture相关支撑
 */
public class SophonSurfaceTextureFakeView extends View implements IVideoRenderSink {
    private static final String TAG = "SophonSurfaceTextureFakeView";
    private boolean isCreate;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mSurface = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private SophonViewStatus sophonViewStatus;
    private final Object mLock = new Object();
    private SophonSurfaceChange surfaceChange;
    private final Object mNativeLock = new Object();
    private long mNative = 0;

    /**
     * Creates a view whose {@link Surface} wraps the given {@link SurfaceTexture}.
     *
     * @param context        The {@link android.content.Context Context} to be associated with this
     *                       view.
     * @param surfaceTexture The texture backing the surface of this view.
     */
    public SophonSurfaceTextureFakeView(Context context, SurfaceTexture surfaceTexture) {
        super(context);
        // Loads the native library on first use if no earlier component has done so, before this
        // sink can be handed to native rendering code.
        if (!NativeLibraryLoader.loaded) {
            NativeLibraryLoader.load(context, "");
        }
        mSurfaceTexture = surfaceTexture;
        mSurface = new Surface(mSurfaceTexture);
        AlivcLogger.info(TAG, "[SophonSurfaceTextureFakeView:" + this + "] ctor");
    }

    /**
     * Stores the native handle under its own lock; a zero handle means the native side has let go,
     * so the Surface is released right away.
     */
    private void setNative(long nativeObject) {
        synchronized (mNativeLock) {
            mNative = nativeObject;
        }

        if (nativeObject == 0) {
            AlivcLogger.info(TAG, "[SophonSurfaceTextureFakeView:" + this + "] setNative:0");
            Release();
        }
    }

    /**
     * Can run more than once: after the first call mSurface is null, so later calls only clear the
     * texture reference. Only the Surface is released; the SurfaceTexture itself is not released
     * here, just dropped.
     */
    public void Release() {
        try {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            mSurfaceTexture = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the Surface if setNative(0) never ran before the object was collected.
        Release();
    }

    @Override
    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public boolean isCreate() {
        return isCreate;
    }

    @Override
    public void removeListener() {
        synchronized (mLock) {
            if (surfaceChange != null) {
                surfaceChange = null;
            }
        }
    }

    @Override
    public void setListener(SophonSurfaceChange surfaceChange) {
        synchronized (mLock) {
            this.surfaceChange = surfaceChange;
        }
    }

    @Override
    public void setSophonViewStatus(SophonViewStatus sophonViewStatus) {
        synchronized (mLock) {
            this.sophonViewStatus = sophonViewStatus;
        }
    }
}
