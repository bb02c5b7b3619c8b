// Stand-in for XPopup (com.lxj.xpopup), not served: the builder that configures and creates popups.
package com.lxj.xpopup;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

public final class XPopup {

    private XPopup() {
    }

    /** Collects settings, then hands out a popup; call show() on it. */
    public static final class Builder {
        private final Context context;
        @Nullable
        private SimpleCallback callback;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /** The callback the popup is given (created, shown, dismissed). */
        public Builder setPopupCallback(@Nullable SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Applies the settings to {@code popup} and returns it, not yet shown. */
        public BasePopupView asCustom(@NonNull BasePopupView popup) {
            popup.setPopupCallback(callback);
            return popup;
        }

        /**
         * A full-screen viewer of {@code urls} opened at {@code position}, each image loaded by
         * {@code loader}; {@code srcView} is the thumbnail tapped and {@code listener} is told of
         * each page change.
         */
        public ImageViewerPopupView asImageViewer(@Nullable ImageView srcView, int position,
                                                  @Nullable List<?> urls,
                                                  @Nullable OnSrcViewUpdateListener listener,
                                                  @Nullable XPopupImageLoader loader) {
            ImageViewerPopupView popup = new ImageViewerPopupView(context)
                    .setSrcView(srcView, position)
                    .setImageUrls(urls)
                    .setSrcViewUpdateListener(listener)
                    .setXPopupImageLoader(loader);
            popup.setPopupCallback(callback);
            return popup;
        }
    }
}
