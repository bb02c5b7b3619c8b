// Stand-in for XPopup (com.lxj.xpopup), not served: the image viewer's default loader, loading with Glide.
package com.lxj.xpopup.util;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.photoview.PhotoView;

/**
 * Shows each image in a new {@link PhotoView} loaded by Glide (any model Glide takes: URL, path,
 * File, Uri); the progress bar is hidden when the load ends. A tap closes the viewer, a long press
 * goes to the viewer's long-press listener, and the image's zoom is mirrored onto the snapshot.
 */
public class SmartGlideImageLoader implements XPopupImageLoader {

    public SmartGlideImageLoader() {
    }

    @Override
    public View loadImage(int position, Object url, ImageViewerPopupView popup, PhotoView snapshot,
                          ProgressBar progressBar) {
        PhotoView image = new PhotoView(popup.getContext());
        image.setOnClickListener(v -> popup.dismiss());
        image.setOnLongClickListener(v -> {
            if (popup.longPressListener != null) popup.longPressListener.onLongPressed(popup, position);
            return true;
        });
        if (snapshot != null) {
            image.setOnMatrixChangeListener(rect -> {
                Matrix matrix = new Matrix();
                image.getSuppMatrix(matrix);
                snapshot.setSuppMatrix(matrix);
            });
        }
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        Glide.with(image)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
                                                @NonNull Target<Drawable> target, boolean isFirstResource) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model,
                                                   Target<Drawable> target, @NonNull DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (progressBar != null) progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image);
        return image;
    }
}
