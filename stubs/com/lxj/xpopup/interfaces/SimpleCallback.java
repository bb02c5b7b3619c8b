// Stand-in for XPopup (com.lxj.xpopup), not served: a popup's life-cycle callback with empty defaults.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Told when a popup is created (once), shown and dismissed; override only what is needed.
 */
public class SimpleCallback {

    /** After the popup's content exists and its onCreate() has run, once per popup. */
    public void onCreated(BasePopupView popupView) {
    }

    /** After the popup has been put on screen. */
    public void onShow(BasePopupView popupView) {
    }

    /** After the popup has been taken off screen, by dismiss(), the back key or a tap outside. */
    public void onDismiss(BasePopupView popupView) {
    }
}
