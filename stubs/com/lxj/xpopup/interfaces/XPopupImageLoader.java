// Stand-in for XPopup (com.lxj.xpopup), not served: the image viewer's per-page image loader.
package com.lxj.xpopup.interfaces;

import android.view.View;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.photoview.PhotoView;

/**
 * Builds the view of one viewer page.
 */
public interface XPopupImageLoader {

    /**
     * Returns the view showing image {@code url} at {@code position}.
     *
     * @param popup       the viewer asking
     * @param snapshot    the viewer's snapshot of the source image (may be null)
     * @param progressBar the page's progress bar, shown until the loader hides it
     */
    View loadImage(int position, Object url, ImageViewerPopupView popup, PhotoView snapshot,
                   ProgressBar progressBar);
}
