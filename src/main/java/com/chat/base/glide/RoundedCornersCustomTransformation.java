/*
 * Glide transformation that draws a bitmap into an output of the requested size with rounded
 * corners of a fixed pixel radius. The disk cache key combines a fixed id string with the radius.
 */
package com.chat.base.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersCustomTransformation extends BitmapTransformation {

    private final float radius;

    public RoundedCornersCustomTransformation(float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) return null;

        // 从池中获取 Bitmap 而不是创建新的 Bitmap
        Bitmap resultBitmap = pool.get(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        if (resultBitmap == null) {
            // 如果池中没有合适的 Bitmap，则创建一个新的
            resultBitmap = Bitmap.createBitmap(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader paints the source at its own pixel size from the top-left, with CLAMP
        // repeating edge pixels past its bounds.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        RectF rect = new RectF(0, 0, outWidth, outHeight);
        // Only the rounded rectangle is drawn, leaving corners outside it transparent when the
        // bitmap is cleared.
        canvas.drawRoundRect(rect, radius, radius, paint);

        return resultBitmap;
    }

    /**
     * The disk cache key is hashed from this string and the radius. Changing it makes earlier cached results
     * miss.
     */
    private static final String ID = "com.example.yourpackage.RoundedCornersCustomTransformation";

    /**
     * The radius is written as four bytes, so transformations with different radii produce
     * different keys.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
