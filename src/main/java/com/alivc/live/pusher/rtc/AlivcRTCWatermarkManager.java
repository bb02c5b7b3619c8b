/*
 * Queues watermark bitmaps and hands them to native code lazily, on the texture path. addWatermark
 * validates its input, copies the bitmap's pixels into a byte array and appends an entry under the
 * lock. applyWatermark, given a texture, first drains that queue through flushPending. The first
 * non-empty flush initializes the native side, and each queued entry is then passed to
 * nativeAddWaterMark. Until that first flush, textures come back unchanged. destroy empties the
 * queue and tears down native state, so a later flush initializes it again.
 */
package com.alivc.live.pusher.rtc;

import android.graphics.Bitmap;

import com.alivc.live.pusher.AlivcLivePushInstance;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.utils.AlivcLog;

public class AlivcRTCWatermarkManager {
  static {
    AlivcLivePushInstance.loadLibrariesOnce();
  }

  private final ArrayList<WatermarkEntry> pendingWatermarks = new ArrayList<>();
  /**
   * Set only by flushPending and cleared by destroy; it decides whether applyWatermark calls
   * native processing at all.
   */
  private volatile boolean nativeReady = false;

  public int addWatermark(Bitmap bitmap, float x, float y, float zorder) {
    // Negative x, y or zorder is rejected with -1 before the bitmap is read; zero passes.
    if (x < 0.0f || y < 0.0f || zorder < 0.0f) {
      AlivcLog.e("AlivcRTCWatermarkManager", "invalid positions");
      return -1;
    }

    if (bitmap == null || bitmap.isRecycled()) {
      AlivcLog.e("AlivcRTCWatermarkManager", "invalid bitmap, bitmap is null or bitmap is recycled!");
      return -1;
    }

    int w = bitmap.getWidth();
    int h = bitmap.getHeight();

    // Sized at four bytes per pixel; for example, a 200x100 bitmap gives 80000 bytes, which
    // copyPixelsToBuffer fills from the bitmap's pixel data.
    int bufferSize = w * h * 4;
    byte[] rawData = new byte[bufferSize];

    ByteBuffer buf = ByteBuffer.wrap(rawData);
    bitmap.copyPixelsToBuffer(buf);

    // Evaluated left to right as (zorder / w) * h, so zorder 1 with a 200x100 bitmap gives 0.5.
    float ratio = zorder / w * h;

    WatermarkEntry entry = new WatermarkEntry(rawData, bufferSize, w, h, x, y, zorder, ratio);

    // The lock guards only pendingWatermarks, so callers on other threads can add entries while
    // flushPending drains the list.
    lock.lock();
    pendingWatermarks.add(entry);
    lock.unlock();

    return 0;
  }

  public int applyWatermark(int textureId, int width, int height) {
    flushPending();
    // With no watermark ever flushed, the native side is not initialized and the input texture id
    // is returned as is.
    if (nativeReady) {
      return nativeProcessWatermark(textureId, width, height);
    }

    return textureId;
  }

  public void destroy() {
    AlivcLog.i("AlivcRTCWatermarkManager", "destroy");
    lock.lock();
    pendingWatermarks.clear();
    lock.unlock();

    nativeDestroy();
    // Cleared after nativeDestroy, so the next non-empty flush calls nativeInit again.
    nativeReady = false;
  }

  private void flushPending() {
    // The entries are moved to a local copy under the lock, so the native calls below run without
    // holding it.
    ArrayList<WatermarkEntry> copy = new ArrayList<>();
    lock.lock();
    copy.addAll(pendingWatermarks);
    pendingWatermarks.clear();
    lock.unlock();

    if (copy.isEmpty()) return;

    // Native init happens here, not in addWatermark, so it runs on the thread that calls
    // applyWatermark.
    if (!nativeReady) {
      nativeInit(0);
      nativeReady = true;
    }

    for (WatermarkEntry entry : copy) {
      if (entry == null) continue;
      nativeAddWaterMark(entry.data, entry.dataSize, entry.width, entry.height,
              entry.posX, entry.posY, entry.posZ, entry.ratio);
    }
  }

  private native void nativeInit(long glPtr);

  private native void nativeDestroy();

  private native void nativeAddWaterMark(byte[] data, int len, int w, int h, float x, float y, float z, float ratio);

  private native int nativeProcessWatermark(int textureId, int width, int height);

  private static class WatermarkEntry {
    public byte[] data;
    public int dataSize;
    public int width;
    public int height;
    public float posX;
    public float posY;
    public float posZ;
    public float ratio;

    private WatermarkEntry() {
    }

    public WatermarkEntry(byte[] data, int dataSize, int width, int height, float posX, float posY, float posZ, float ratio) {
      this.data = data;
      this.dataSize = dataSize;
      this.width = width;
      this.height = height;
      this.posX = posX;
      this.posY = posY;
      this.posZ = posZ;
      this.ratio = ratio;
    }
  }

  private final ReentrantLock lock = new ReentrantLock();
  private long mHandle = 0;
}
