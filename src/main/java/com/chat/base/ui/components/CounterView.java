/*
 * Shows a count as white 11sp text on a red rounded background; setCount sets both the text and
 * the visibility.
 */
package com.chat.base.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The unread count of a row: a red pill with the number, "99+" above 99, hidden at 0.
 */
public class CounterView extends AppCompatTextView {
    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xfff04c57);
        // A radius of 100 px fully rounds the ends of views up to 200 px tall.
        bg.setCornerRadius(100);
        setBackground(bg);
        setTextColor(0xffffffff);
        setTextSize(11);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setCount(int count) {
        setText(count > 99 ? "99+" : String.valueOf(count));
        // The view starts hidden and stays hidden for 0 or a negative count; a count of 150 shows
        // as 99+.
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
