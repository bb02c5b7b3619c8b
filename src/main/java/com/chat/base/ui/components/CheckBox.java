/*
 * Draws an oval GradientDrawable behind the check box when drawBackground is on. It is filled with
 * backgroundColor while checked and transparent while unchecked, with a stroke of strokeWidth in
 * borderColor when hasBorder is on. Each style setter stores its value and calls applyBackground,
 * so the background follows the latest settings.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.chat.base.utils.AndroidUtilities;

/**
 * The app's round check box: its mark is the image given by setResId, on a round background with
 * an optional border.
 */
public class CheckBox extends android.widget.CheckBox {
    private final GradientDrawable background = new GradientDrawable();
    private boolean drawBackground;
    private boolean hasBorder = true;
    /**
     * In pixels, not dp, since it goes straight to setStroke.
     */
    private int strokeWidth = 1;
    private int borderColor;
    private int backgroundColor;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
    }

    /** The image of the check mark. */
    public void setResId(Context context, int resId) {
        setButtonDrawable(resId);
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        applyBackground();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        applyBackground();
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        applyBackground();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        applyBackground();
    }

    /** Size in dp, width and height. */
    public void setSize(int size) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before the view has layout params, such as before it is added to a parent, the size is
        // ignored.
        if (params == null) return;
        params.width = AndroidUtilities.dp(size);
        params.height = AndroidUtilities.dp(size);
        setLayoutParams(params);
    }

    /** The background colour behind a checked mark and the mark's colour. */
    public void setColor(int backgroundColor, int checkColor) {
        this.backgroundColor = backgroundColor;
        setButtonTintList(ColorStateList.valueOf(checkColor));
        applyBackground();
    }

    public void setChecked(boolean checked, boolean animated) {
        setChecked(checked);
        // animated is not read. Unlike setChecked(boolean), this refreshes the background even
        // when drawBackground is off, which then removes it.
        applyBackground();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // With drawBackground off, the current background is left as it is.
        if (drawBackground) {
            applyBackground();
        }
    }

    private void applyBackground() {
        if (!drawBackground) {
            setBackground(null);
            return;
        }
        background.setColor(isChecked() ? backgroundColor : 0);
        // A zero width when hasBorder is off draws no border; borderColor stays 0 (transparent)
        // until setBorderColor is called.
        background.setStroke(hasBorder ? strokeWidth : 0, borderColor);
        setBackground(background);
    }
}
