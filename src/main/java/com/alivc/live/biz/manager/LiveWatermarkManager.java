/*
 * Turns a watermark image, given as a file path or a Bitmap, and a placement in preview fractions
 * into WatermarkParams for drawing. Both entry points validate the source and the region and read
 * the pixels through ImageInfoUtils. Each then calls buildParams, which derives a height that
 * keeps the image aspect ratio, corrects it for the preview shape and orientation, and moves the
 * position from the top-left corner to the centre. Every failure is logged and returned as null
 * rather than thrown.
 */
package com.alivc.live.biz.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alivc.live.biz.utils.ImageInfoUtils;
import com.alivc.live.pusher.AlivcPreviewOrientationEnum;

import java.nio.ByteBuffer;

import org.webrtc.utils.AlivcLog;

public class LiveWatermarkManager {

    private static boolean validatePath(String watermarkPath) {
        if (TextUtils.isEmpty(watermarkPath)) {
            AlivcLog.e("LiveWatermarkManager", "Invalid watermark path: null or empty");
            return false;
        }
        return true;
    }

    public static WatermarkParams fromPath(String watermarkPath, float watermarkX, float watermarkY,
        float watermarkWidth, OrientedSize orientedSize) {
        // The cheap path and region checks run before the image is read, so a bad region never
        // triggers a file read.
        if (!validatePath(watermarkPath)) return null;
        if (!validateRegion(watermarkX, watermarkY, watermarkWidth)) return null;
        // A null result here is caught by validateImage, which turns it into a null return.
        ImageInfoUtils.ImageInfo imageInfo = ImageInfoUtils.getImageInfoFromPath(watermarkPath);
        // This text labels log messages and ends up in WatermarkParams.source.
        String sourceInfo = "path: " + watermarkPath;
        if (!validateImage(imageInfo, sourceInfo)) return null;
        return buildParams(imageInfo, watermarkX, watermarkY, watermarkWidth, orientedSize, sourceInfo);
    }

    /**
     * x and y must lie in [0, 1] and width in (0, 1], all as fractions of the preview.
     */
    private static boolean validateRegion(float x, float y, float width) {
        if (x < 0.0f || x > 1.0f) {
            AlivcLog.e("LiveWatermarkManager", "Invalid watermark x coordinate: " + x + " (should be 0.0-1.0)");
            return false;
        }
        if (y < 0.0f || y > 1.0f) {
            AlivcLog.e("LiveWatermarkManager", "Invalid watermark y coordinate: " + y + " (should be 0.0-1.0)");
            return false;
        }
        if (width <= 0.0f || width > 1.0f) {
            AlivcLog.e("LiveWatermarkManager", "Invalid watermark width: " + width + " (should be 0.0-1.0)");
            return false;
        }
        // Overflow on the right only warns. For example, x 0.9 with width 0.2 sums to 1.1, gets
        // logged, and the region still passes.
        if (x + width > 1.0f) {
            AlivcLog.w("LiveWatermarkManager", "Watermark may exceed right boundary: x=" + x + ", width=" + width);
        }
        return true;
    }

    /**
     * Only the two landscape constants count as landscape. Every other orientation value takes the
     * portrait branch in scaleForOrientation.
     */
    private static boolean isLandscape(int orientation) {
        return orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_LEFT.getOrientation()
            || orientation == AlivcPreviewOrientationEnum.ORIENTATION_LANDSCAPE_HOME_RIGHT.getOrientation();
    }

    /**
     * Multiplies the height by the source width-to-height ratio, or by its inverse in landscape.
     * With a 720x1280 source, 0.1 becomes 0.05625 in portrait and about 0.178 in landscape.
     */
    private static float scaleForOrientation(float heightCandidate, OrientedSize parameters) {
        // A null OrientedSize throws NullPointerException, which is caught and returns the height
        // unscaled. A zero dimension does not throw, because the arithmetic is float and yields
        // infinity or NaN.
        try {
            if (isLandscape(parameters.orientation)) {
                return heightCandidate * parameters.sourceHeight / parameters.sourceWidth;
            }
            return heightCandidate * parameters.sourceWidth / parameters.sourceHeight;
        } catch (Exception e) {
            AlivcLog.e("LiveWatermarkManager", "Error adjusting height for orientation: " + e.getMessage());
            return heightCandidate;
        }
    }

    /**
     * Rejects null, recycled or zero-sized bitmaps before ImageInfoUtils reads their pixels.
     */
    private static boolean validateBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            AlivcLog.e("LiveWatermarkManager", "Invalid watermark bitmap: null");
            return false;
        }
        if (bitmap.isRecycled()) {
            AlivcLog.e("LiveWatermarkManager", "Invalid watermark bitmap: recycled");
            return false;
        }
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            AlivcLog.e("LiveWatermarkManager", "Invalid bitmap dimensions: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            return false;
        }
        return true;
    }

    /**
     * Builds params from bitmap.
     * 
     * @param watermarkBitmap    watermark bitmap
     * @param watermarkX         watermark x in percentage (left edge)
     * @param watermarkY         watermark y in percentage (top edge)
     * @param watermarkWidth     watermark width in percentage
     * @param orientedSize       view preview orientation and preview surface size
     */
    public static WatermarkParams fromBitmap(Bitmap watermarkBitmap, float watermarkX, float watermarkY,
        float watermarkWidth, OrientedSize orientedSize) {
        if (!validateBitmap(watermarkBitmap)) return null;
        if (!validateRegion(watermarkX, watermarkY, watermarkWidth)) return null;
        ImageInfoUtils.ImageInfo imageInfo = ImageInfoUtils.getImageInfo(watermarkBitmap);
        // Without a path, the label is built from the bitmap's pixel size.
        String sourceInfo = "bitmap: " + watermarkBitmap.getWidth() + "x" + watermarkBitmap.getHeight();
        if (!validateImage(imageInfo, sourceInfo)) return null;
        return buildParams(imageInfo, watermarkX, watermarkY, watermarkWidth, orientedSize, sourceInfo);
    }

    /**
     * Later steps rely on these checks. Positive width and height guard the divisions in
     * buildParams, and the buffer and stride are passed on unchanged.
     */
    private static boolean validateImage(ImageInfoUtils.ImageInfo imageInfo, String sourceInfo) {
        if (imageInfo == null) {
            AlivcLog.e("LiveWatermarkManager", "Failed to get image info from " + sourceInfo);
            return false;
        }
        if (imageInfo.width <= 0 || imageInfo.height <= 0) {
            AlivcLog.e("LiveWatermarkManager", "Invalid image dimensions from " + sourceInfo + ": " + imageInfo.width + "x" + imageInfo.height);
            return false;
        }
        if (imageInfo.getBuffer() == null) {
            AlivcLog.e("LiveWatermarkManager", "Invalid image buffer from " + sourceInfo + ": ByteBuffer is null");
            return false;
        }
        if (imageInfo.stride <= 0) {
            AlivcLog.e("LiveWatermarkManager", "Invalid image stride from " + sourceInfo + ": " + imageInfo.stride);
            return false;
        }
        return true;
    }

    private static WatermarkParams buildParams(ImageInfoUtils.ImageInfo imageInfo, float watermarkX, float watermarkY,
        float watermarkWidth, OrientedSize orientedSize, String sourceInfo) {
        try {
            // originalRatio is only logged. The height below is computed again from the same
            // dimensions.
            float originalRatio = (float) imageInfo.height / imageInfo.width;
            // Keeps the image aspect ratio measured against the requested width. A 200x100 image
            // at width 0.2 gives 0.1.
            float height = watermarkWidth * imageInfo.height / imageInfo.width;
            height = scaleForOrientation(height, orientedSize);
            AlivcLog.d("LiveWatermarkManager",
                    "Watermark dimensions calculation - originalRatio: " + originalRatio +
                            ", requestedWidth: " + watermarkWidth +
                            ", calculatedHeight: " + (watermarkWidth * imageInfo.height / imageInfo.width) +
                            ", adjustedHeight: " + height);
            // Converts the top-left corner to the centre. With x 0.1 and width 0.2 the result is
            // 0.2; with y 0.05 and height 0.05625 it is 0.078125.
            float actualWatermarkX = watermarkX + watermarkWidth / 2.0f;
            float actualWatermarkY = watermarkY + height / 2.0f;
            AlivcLog.d("LiveWatermarkManager", "Calculated watermark parameters - source: " + sourceInfo +
                    ", imageSize: " + imageInfo.width + "x" + imageInfo.height +
                    ", dimensions: " + watermarkWidth + "x" + height +
                    ", coordinates: (" + actualWatermarkX + "," + actualWatermarkY + ")");
            return new WatermarkParams(
                    imageInfo.getBuffer(),
                    imageInfo.width,
                    imageInfo.height,
                    imageInfo.stride,
                    actualWatermarkX,
                    actualWatermarkY,
                    watermarkWidth,
                    height,
                    sourceInfo
            );
        } catch (Exception e) {
            // Any exception during the calculation or logging ends in null, the same as a
            // validation failure.
            AlivcLog.e("LiveWatermarkManager", "Exception occurred while calculating watermark parameters from " + sourceInfo + ": " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Result of buildParams. It holds the pixel buffer with its size and stride, plus placement in
     * preview fractions, where x and y are the centre rather than the top-left corner.
     */
    public static class WatermarkParams {
        public final ByteBuffer buffer;
        public final int imageWidth;
        public final int imageHeight;
        public final int stride;
        public final float x;
        public final float y;
        public final float width;
        public final float height;
        public final String source;

        /**
         * Stores the given buffer reference as is; no pixel data is copied in this constructor.
         */
        public WatermarkParams(ByteBuffer buffer, int imageWidth, int imageHeight, int stride, float watermarkX, float watermarkY, float watermarkWidth, float watermarkHeight, String sourceInfo) {
            this.buffer = buffer;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.stride = stride;
            this.x= watermarkX;
            this.y = watermarkY;
            this.width = watermarkWidth;
            this.height = watermarkHeight;
            this.source = sourceInfo;
        }
    }

    /**
     * Holds an orientation value compared against AlivcPreviewOrientationEnum, plus the source
     * width and height whose ratio rescales the watermark height.
     */
    public static class OrientedSize {
        public final int orientation;
        public final int sourceWidth;
        public final int sourceHeight;

        public OrientedSize(int orientation, int sourceWidth, int sourceHeight) {
            this.orientation = orientation;
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
        }
    }
}
