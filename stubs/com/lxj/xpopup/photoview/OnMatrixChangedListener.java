// Stand-in for XPopup's PhotoView (com.lxj.xpopup.photoview), not served: told when the shown image moves or zooms.
package com.lxj.xpopup.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    /** {@code rect} is where the image is now drawn, in the view's coordinates. */
    void onMatrixChanged(RectF rect);
}
