/*
 * A Glide transform that shrinks a bitmap by the sampling factor, then blurs it. transform draws
 * the scaled image into a pooled ARGB_8888 bitmap and runs boxBlur three times per axis, passing
 * pixels through a buffer and back. equals, hashCode and updateDiskCacheKey all depend on radius
 * and sampling, so Glide caches blurs with different settings apart.
 */
package com.chat.base.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blurs an image: it is scaled down by sampling, then box blurred with the given radius (in pixels
 * of the scaled image) three times, which comes close to a Gaussian blur.
 */
class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.chat.base.glide.BlurTransformation";

    private final int radius;
    private final int sampling;

    BlurTransformation(int radius, int sampling) {
        // A negative radius becomes 0, meaning no blur, and sampling stays at least 1, so the
        // divisions in transform never divide by zero.
        this.radius = Math.max(0, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division can give 0 for small images, and the floor of 1 keeps the bitmap size
        // valid: a 3-pixel width with sampling 4 becomes 1.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        // With no radius the scaled copy is the result, and the pixel copy is skipped.
        if (radius == 0) return bitmap;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each iteration blurs rows into buffer and then columns back into pixels, so the final
        // result is in pixels for setPixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from source into target; edge pixels
     * are repeated past the image's bounds.
     */
    private static void boxBlur(int[] source, int[] target, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the running sums with the window centred on position 0; offsets below zero
            // repeat the first pixel.
            for (int i = -radius; i <= radius; i++) {
                int pixel = source[index(line, clamp(i, length), width, horizontal)];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xFF;
                g += (pixel >> 8) & 0xFF;
                b += pixel & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                target[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step by dropping the pixel at i - radius and adding the
                // one at i + radius + 1, so each output costs the same work whatever the radius.
                int out = source[index(line, clamp(i - radius, length), width, horizontal)];
                int in = source[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : Math.min(i, length - 1);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key gives radius and sampling with a comma between, so radius 25 with sampling 3
        // adds "25,3" to ID.
        messageDigest.update((ID + radius + "," + sampling).getBytes(StandardCharsets.UTF_8));
    }
}
