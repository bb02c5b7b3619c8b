package com.chat.base.views.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The translucent strip behind the chat screen's title.
 */
public class ShapeBlurView extends View {
    public ShapeBlurView(Context context) {
        super(context);
    }

    /**
     * The constructor used from layouts; this view draws only its background.
     */
    public ShapeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
