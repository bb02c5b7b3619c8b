// Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper), not served: shows a bitmap and crops its centre to the aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Holds the bitmap given to {@link #setImageBitmap}; the crop window is the largest centred
 * rectangle of the aspect ratio that fits in it (the whole bitmap without a fixed ratio).
 */
public class CropImageView extends AppCompatImageView {
    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixAspectRatio = true;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    /** The part of the image in the crop window, or null without an image. */
    @Nullable
    public Bitmap getCroppedImage() {
        // Always the centred window, unlike the library, where the user can move or resize the
        // crop window.
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            if ((long) width * aspectRatioY > (long) height * aspectRatioX) {
                width = Math.max(1, height * aspectRatioX / aspectRatioY);
            } else {
                height = Math.max(1, width * aspectRatioY / aspectRatioX);
            }
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                width, height);
    }
}
