package com.chat.base.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The settings screens' on/off switch; a change listener gets (view, checked), and isPressed tells a
 * user's toggle from a setChecked in code.
 */
public class SwitchView extends SwitchCompat {
    /**
     * Adds no behaviour; both constructors forward to SwitchCompat, so styling comes from the
     * theme.
     */
    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
