// Stand-in for the text banner library's indicator (com.superluo.textbannerlibrary), not served: a plain view.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class UIndicator extends View {
    public UIndicator(Context context) {
        super(context);
    }

    public UIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
