/*
 * Holds the accent colour and a translucent pressed colour, and builds backgrounds and tints from
 * them; setPressedBackground feeds PRESSED into createSelectorDrawable.
 */
package com.chat.base.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * The app's colours: the accent, the pressed state, and tinting.
 */
public class Theme {
    public static int colorAccount = 0xFF2F6BFF;
    private static final int PRESSED = 0x1F000000;

    /** The theme's name as the web pages take it. */
    public static String getTheme() {
        return "light";
    }

    public static int getPressedColor() {
        return PRESSED;
    }

    public static Drawable createSelectorDrawable(int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so it must come after the pressed one or the view would never show the
        // pressed colour.
        drawable.addState(new int[]{}, new ColorDrawable(0));
        return drawable;
    }

    public static void setPressedBackground(View view) {
        view.setBackground(createSelectorDrawable(PRESSED));
    }

    public static void setColorFilter(Context context, ImageView imageView, int colorRes) {
        // SRC_IN keeps the image's shape and transparency but paints it all in the one colour.
        imageView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN));
    }
}
