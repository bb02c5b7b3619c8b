package com.chat.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The small spinning progress circle of the title bar and dialogs.
 */
public class RadialProgressView extends ProgressBar {
    public RadialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Spins without a value; setProgress shows nothing while indeterminate.
        setIndeterminate(true);
    }
}
