package com.chat.base.ui.components;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A sheet that slides up from the bottom holding a custom view. A delegate can forbid dismissal by
 * the user (back, an outside tap or a swipe down); dismissInternal() closes the sheet regardless.
 */
public class BottomSheet extends BottomSheetDialog {
    private final boolean needFocus;
    private BottomSheetDelegateInterface delegate;
    private boolean openNoDelay = true;

    /** needFocus: the sheet may take input focus and the keyboard resizes it. */
    public BottomSheet(@NonNull Context context, boolean needFocus) {
        super(context);
        this.needFocus = needFocus;
    }

    public void setCustomView(View view) {
        setContentView(view);
    }

    /** A null delegate lets the user dismiss the sheet. */
    public void setDelegate(BottomSheetDelegateInterface delegate) {
        this.delegate = delegate;
        // While showing, cancelability follows the new delegate at once. Otherwise show() applies
        // it.
        if (isShowing()) setCancelable(canUserDismiss());
    }

    /** false: the sheet slides up with the window animation; true: it appears at once. */
    public void setOpenNoDelay(boolean openNoDelay) {
        this.openNoDelay = openNoDelay;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            if (needFocus) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                // Without needFocus the window stays apart from the input method, so the keyboard
                // does not resize or cover it.
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            // No window animation; openNoDelay is true unless set false.
            if (openNoDelay) window.setWindowAnimations(0);
        }
        // Read once here. A delegate whose canDismiss changes later is asked again only by
        // cancel().
        setCancelable(canUserDismiss());
        BottomSheetDelegateInterface opening = delegate;
        // Called before the window appears, on the caller's thread.
        if (opening != null) opening.onOpenAnimationStart();
        // Replaces any show listener set earlier. Reads the delegate when shown, so one set in
        // between gets the end call.
        setOnShowListener(d -> {
            if (delegate != null) delegate.onOpenAnimationEnd();
        });
        super.show();
    }

    /** A dismissal the user asked for; ignored while the delegate forbids it. */
    @Override
    public void cancel() {
        // Back and an outside tap come through cancel(). Asking again here lets a delegate that
        // forbids it now win over the cancelable flag.
        if (!canUserDismiss()) return;
        super.cancel();
    }

    /** Closes the sheet whatever the delegate says. */
    public void dismissInternal() {
        // Skips cancel(): canDismiss is not asked and no cancel listener runs.
        super.dismiss();
    }

    private boolean canUserDismiss() {
        return delegate == null || delegate.canDismiss();
    }

    public interface BottomSheetDelegateInterface {
        /** Whether the user may dismiss the sheet. */
        boolean canDismiss();

        void onOpenAnimationStart();

        void onOpenAnimationEnd();
    }
}
