package com.chat.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The panel under the chat input that shows the selected toolbar entry's view.
 */
public class ChatMorePanel extends FrameLayout {
    public ChatMorePanel(Context context) {
        this(context, null);
    }

    public ChatMorePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the view (taking it from a previous parent), or hides the panel for null. */
    public void show(View view) {
        // Cleared first, so the panel never holds more than one view.
        removeAllViews();
        if (view == null) {
            setVisibility(GONE);
            return;
        }
        // A view can have only one parent, and addView throws for a view that still has one.
        // Detaching it first avoids that.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        addView(view);
        setVisibility(VISIBLE);
    }
}
