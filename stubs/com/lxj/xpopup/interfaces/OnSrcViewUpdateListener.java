// Stand-in for XPopup (com.lxj.xpopup), not served: told when the image viewer pages to another image.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

public interface OnSrcViewUpdateListener {

    /** The viewer now shows image {@code position}; the caller may point it at another source view. */
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
