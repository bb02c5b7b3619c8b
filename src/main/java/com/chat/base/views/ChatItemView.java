/*
 * A plain LinearLayout subclass used as a chat row's root; the one-argument constructor passes
 * null attributes to the other.
 */
package com.chat.base.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of a chat row (chat_item_base_layout).
 */
public class ChatItemView extends LinearLayout {
    public ChatItemView(Context context) {
        this(context, null);
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
