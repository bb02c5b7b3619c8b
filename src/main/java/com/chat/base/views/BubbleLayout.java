/*
 * Builds a message bubble's background as a rounded GradientDrawable. setAll picks a 16dp or 4dp
 * radius for each corner from where the message sits in a run by the same sender, and a blue or
 * white fill from its direction.
 */
package com.chat.base.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.chat.base.msgitem.WKChatIteMsgFromType;
import com.chat.base.msgitem.WKMsgBgType;
import com.chat.base.utils.AndroidUtilities;

/**
 * A message bubble: rounded, with the corner next to the neighbouring messages of the same sender
 * less rounded, coloured by direction.
 */
public class BubbleLayout extends LinearLayout {
    private static final int SEND_COLOR = 0xFF4A90E2;
    private static final int RECEIVED_COLOR = 0xFFFFFFFF;
    private int bubbleSelectedColor;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBubbleSelectedColor(int color) {
        bubbleSelectedColor = color;
    }

    public void setAll(WKMsgBgType bgType, WKChatIteMsgFromType from, int msgType) {
        float big = AndroidUtilities.dp(16);
        float small = AndroidUtilities.dp(4);
        boolean send = from == WKChatIteMsgFromType.SEND;
        // A center or bottom message has a message from the same run above it, so its sender-side
        // top corner shrinks to 4dp; e.g. bottom gives top 4dp and bottom 16dp.
        float top = bgType == WKMsgBgType.center || bgType == WKMsgBgType.bottom ? small : big;
        float bottom = bgType == WKMsgBgType.center || bgType == WKMsgBgType.top ? small : big;
        GradientDrawable drawable = new GradientDrawable();
        // Sent messages get the blue fill; every other direction gets white.
        drawable.setColor(send ? SEND_COLOR : RECEIVED_COLOR);
        // top-left, top-right, bottom-right, bottom-left; the sender's side follows the run
        drawable.setCornerRadii(send
                ? new float[]{big, big, top, top, bottom, bottom, big, big}
                : new float[]{top, top, big, big, big, big, bottom, bottom});
        // Each call sets a new drawable, so a reused row does not keep its old corners.
        setBackground(drawable);
    }
}
