package com.chat.base.views.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The bubble beside the side index that shows the letter under the finger.
 */
public class QuickSideBarTipsView extends AppCompatTextView {
    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centres the single letter inside the bubble.
        setGravity(Gravity.CENTER);
    }
}
