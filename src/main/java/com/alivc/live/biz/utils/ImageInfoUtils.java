package com.alivc.live.biz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ImageInfoUtils is a utility class for obtaining ByteBuffer information from Android Bitmap or image paths.
 * It supports obtaining raw image data (byte buffer) from both Bitmap objects and image file paths.
 */
public class ImageInfoUtils {

    private static final String TAG = "ImageInfoUtils";

    /**
     * ImageInfo is a data class that holds information about an image, including dimensions, stride, and a ByteBuffer containing the image data.
     * It provides methods to access the image dimensions and the ByteBuffer for further processing or encoding.
     * Note: The ByteBuffer is in native byte order and should be used with caution to avoid memory leaks or performance issues.
     * The `getBuffer()` method returns the ByteBuffer for direct access to the image data.
     * It is important to call `rewind()` on the ByteBuffer if you plan to read from it multiple times during processing.
     */
    public static class ImageInfo {
        /** @brief 图像宽度，单位：像素（px）*/
        public final int width;
        /** @brief 图像高度，单位：像素（px）*/
        public final int height;
        /** @brief 图像跨距：图像一行像素数据的对齐字节数，用于申请图像内存：跨距 >= 宽度 * 4，单位：字节（Byte）*/
        public final int stride;
        /** @brief 图像数据 */
        private final ByteBuffer buffer; // 注意：内存大小必须 >= 图像跨距 * 图像高度

        /**
         * 构造函数
         * @param width  图像宽度
         * @param height 图像高度
         * @param stride 图像跨距
         * @param buffer 图像数据ByteBuffer。注意：必须是 native byte order，且内存大小满足，必须 >= 图像跨距 * 图像高度
         */
        public ImageInfo(int width, int height, int stride, ByteBuffer buffer) {
            this.width = width;
            this.height = height;
            this.stride = stride;
            this.buffer = buffer;
        }

        /**
         * 获取ByteBuffer的缓冲区大小
         *
         * @return ByteBuffer容量（字节数），如果buffer为null则返回0
         */
        public int getBufferSize() {
            // Reports capacity, not the unread bytes; getBufferRemaining gives those.
            return buffer != null ? buffer.capacity() : 0;
        }

        /**
         * 获取ByteBuffer数据
         *
         * @return ByteBuffer对象
         */
        public ByteBuffer getBuffer() {
            return buffer;
        }

        /**
         * 获取ByteBuffer剩余可读字节数
         *
         * @return 从当前位置到limit的剩余字节数
         */
        public int getBufferRemaining() {
            return buffer != null ? buffer.remaining() : 0;
        }

        /**
         * @return 类的详细字符串表示
         */
        @Override
        public String toString() {
            return "ImageInfo{"
                    + "width=" + width
                    + ", height=" + height
                    + ", stride=" + stride
                    + ", bufferSize=" + getBufferSize()
                    + ", bufferRemaining=" + getBufferRemaining()
                    + ", bufferIsNull=" + (buffer == null)
                    + '}';
        }
    }

    /**
     * create Image Info from bitmap
     *
     * @param sourceBitmap ARGB_8888 ,input bitmap must be ARGB_8888 format, if no, it will be convert
     * @return ImageInfo - Image Info Entity
     */
    private static ImageInfo createImageInfo(Bitmap sourceBitmap) {
        // The flag marks whether currentBitmap is a private copy, so finally recycles only that
        // copy and never the caller's bitmap.
        Bitmap currentBitmap = sourceBitmap;
        boolean bitmapIsCopy = false;

        try {
            // 确保Bitmap为ARGB_8888格式
            if (!Bitmap.Config.ARGB_8888.equals(currentBitmap.getConfig())) {
                Log.w(TAG, "Bitmap is not ARGB_8888, attempting conversion. Original format: " + currentBitmap.getConfig());
                // copy can return null. The flag is set before the null check, and finally also
                // tests for null.
                currentBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
                bitmapIsCopy = true; // 标记使用了临时副本
                if (currentBitmap == null) {
                    Log.e(TAG, "Failed to convert bitmap to ARGB_8888 format.");
                    return null;
                }
            }

            int width = currentBitmap.getWidth();
            int height = currentBitmap.getHeight();
            int rowBytes = currentBitmap.getRowBytes();
            // byteCount equals rowBytes * height. For example, 100x50 ARGB_8888 with rowBytes 400
            // gives 20000 bytes. rowBytes can exceed width * 4 because of row padding, so it is
            // reported as the stride.
            int byteCount = currentBitmap.getByteCount();

            // 校验byteCount
            if (byteCount <= 0) {
                Log.e(TAG, "Bitmap has invalid byte count: " + byteCount + " for " + width + "x" + height);
                return null;
            }

            // A direct buffer in native order matches what the ImageInfo constructor requires.
            ByteBuffer buffer = ByteBuffer.allocateDirect(byteCount);
            buffer.order(ByteOrder.nativeOrder());

            currentBitmap.copyPixelsToBuffer(buffer);
            // copyPixelsToBuffer leaves the position at the end. Without the rewind,
            // getBufferRemaining would report 0.
            buffer.rewind();

            // 返回新的ImageInfo实例
            return new ImageInfo(width, height, rowBytes, buffer);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory while creating ImageInfo from bitmap.", e);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error while creating ImageInfo from bitmap.", e);
            return null;
        } finally {
            // 只有在使用临时副本时才回收，避免回收原始传入的bitmap
            if (bitmapIsCopy && currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
        }
    }

    /**
     * 获取图像的ImageInfo信息，包括宽度、高度、跨距和ByteBuffer数据
     *
     * @param imgPath 图像的绝对路径
     * @return ImageInfo对象，包含图像的宽度、高度、跨距和ByteBuffer数据，如果失败则返回null
     */
    public static ImageInfo getImageInfoFromPath(String imgPath) {

        if (TextUtils.isEmpty(imgPath)) {
            Log.e(TAG, "Invalid image path: null or empty");
            return null;
        }
        // 1. 获取图像的宽度和高度
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass reads the header without allocating pixel memory, so an invalid or
        // undecodable file is rejected cheaply.
        options.inJustDecodeBounds = true;
        // 仅解码图像的边界信息（宽度和高度）
        try (FileInputStream fis = new FileInputStream(imgPath)) {
            BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            Log.e(TAG, "IO error while getting image dimensions from path: " + imgPath, e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory while getting image dimensions from path: " + imgPath, e);
            return null;
        }

        // 检查图像尺寸是否有效
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "Unable to get image dimensions from: " + imgPath + " " + "(width=" + options.outWidth + ", " + "height=" + options.outHeight + ")");
            return null;
        }

        // 2. 解码完整图像到Bitmap
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 倾向于ARGB_8888格式
        Bitmap bitmap = null;
        // The first stream has already been consumed, so the file is opened again for the full
        // decode.
        try (FileInputStream fis = new FileInputStream(imgPath)) {
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            Log.e(TAG, "IO error while decoding bitmap from path: " + imgPath, e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory while decoding bitmap from path: " + imgPath, e);
            return null;
        }

        if (bitmap == null) {
            Log.e(TAG, "Failed to decode bitmap from path: " + imgPath);
            return null;
        }
        ImageInfo imageInfo = createImageInfo(bitmap);
        // The ImageInfo holds its own copy of the pixels, so the decoded bitmap, which only this
        // method owns, can be recycled here.
        bitmap.recycle();
        return imageInfo;
    }

    /**
     * 获取图像的ImageInfo信息，包括宽度、高度、跨距和ByteBuffer数据。
     *
     * @param bitmap A Bitmap object representing the image.
     *               The Bitmap must be in ARGB_8888 format; the method will attempt to convert it if necessary.
     *               The caller is responsible for recycling the input bitmap.
     * @return ImageInfo containing the image data, or null if the operation fails.
     */
    public static ImageInfo getImageInfo(Bitmap bitmap) {
        // Recycled bitmaps have no pixel data to copy, so they are rejected along with null.
        if (bitmap == null) {
            Log.e(TAG, "Input bitmap is null.");
            return null;
        }
        if (bitmap.isRecycled()) {
            Log.e(TAG, "Input bitmap is recycled.");
            return null;
        }
        return createImageInfo(bitmap);
    }
}
