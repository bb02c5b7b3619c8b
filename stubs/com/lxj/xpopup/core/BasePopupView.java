// Stand-in for XPopup (com.lxj.xpopup), not served: a small working popup on an Android Dialog.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * A popup is this full-screen FrameLayout (a dimmed backdrop) holding the popup's own content,
 * inflated from {@link #getImplLayoutId()} and placed by {@link #getImplGravity()}.
 *
 * <p>{@link #show()} sets this view as the content of a full-screen, transparent
 * {@link android.app.Dialog} and shows it. The first time, it inflates the content into this view
 * before showing and calls {@link #onCreate()} right after; every time it calls {@link #onShow()}.
 * {@link #dismiss()} (also reached by the back key or a tap on the backdrop) dismisses the dialog
 * and calls {@link #onDismiss()}. A popup can be shown again after it was dismissed; onCreate()
 * runs only once.
 */
public class BasePopupView extends FrameLayout {

    private SimpleCallback popupCallback;
    private Dialog dialog;
    private View implView;
    private boolean created;
    private boolean showing;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setBackgroundColor(getShadowColor());
        // A tap on the backdrop (outside the content, which consumes its own taps) closes.
        setOnClickListener(v -> dismiss());
    }

    /** The layout inflated as the popup's content; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the content sits in the screen-filling backdrop. */
    protected int getImplGravity() {
        return Gravity.CENTER;
    }

    /** The backdrop colour. */
    protected int getShadowColor() {
        return 0x7F000000;
    }

    /** Called once, when first shown, after the content was inflated: find views here. */
    protected void onCreate() {
    }

    /** Called each time the popup has been put on screen. */
    protected void onShow() {
    }

    /** Called each time the popup has been taken off screen. */
    protected void onDismiss() {
    }

    /** Set before show(): told on create, show and dismiss. */
    public BasePopupView setPopupCallback(@Nullable SimpleCallback callback) {
        popupCallback = callback;
        return this;
    }

    /** The inflated content of {@link #getImplLayoutId()}, or null before the first show. */
    @Nullable
    public View getPopupImplView() {
        return implView;
    }

    /** The dialog the popup is shown in, or null before the first show. */
    @Nullable
    public Dialog getDialog() {
        return dialog;
    }

    /** Puts the popup on screen; does nothing while it is showing or when its activity is finishing. */
    public BasePopupView show() {
        if (showing) return this;
        Activity activity = findActivity(getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return this;
        if (!created) {
            int layoutId = getImplLayoutId();
            if (layoutId != 0) {
                implView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) implView.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                params.gravity = getImplGravity();
                // Taps inside the content must not fall through to the backdrop.
                implView.setClickable(true);
                addView(implView, params);
            }
        }
        if (dialog == null) dialog = createDialog();
        showing = true;
        // The popup appears at once, with no animation, unlike XPopup, which animates the backdrop
        // and content in.
        dialog.show();
        if (!created) {
            created = true;
            onCreate();
            if (popupCallback != null) popupCallback.onCreated(this);
        }
        onShow();
        if (popupCallback != null) popupCallback.onShow(this);
        return this;
    }

    /** Takes the popup off screen; does nothing when it is not showing. */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        // Closes at once, unlike XPopup, which plays the dismiss animation first and calls
        // onDismiss() only after it ends.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        onDismiss();
        if (popupCallback != null) popupCallback.onDismiss(this);
    }

    /** Whether the popup is on screen. */
    public boolean isShow() {
        return showing;
    }

    /** Whether the popup is off screen (never shown or dismissed). */
    public boolean isDismiss() {
        return !showing;
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        d.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        d.setCancelable(true);
        d.setCanceledOnTouchOutside(false);
        // The back key (or anything else closing the dialog) ends up in dismiss().
        d.setOnDismissListener(di -> dismiss());
        Window window = d.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return d;
    }

    @Nullable
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
