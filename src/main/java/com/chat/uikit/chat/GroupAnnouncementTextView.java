/*
 * Draws the text shifted sideways over time, marquee style. onDraw computes the offset from
 * elapsed uptime and then requests the next animation frame, so the scroll sustains itself while
 * the view stays selected. scrollStartedAt anchors that offset. It is reset when the text or the
 * selection changes, so scrolling restarts from the beginning.
 */
package com.chat.uikit.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Scrolls its text horizontally while selected and the text fits within the view. */
public final class GroupAnnouncementTextView extends AppCompatTextView {
    /**
     * Zero means no scroll has started; the first scrolling frame sets it to the current uptime.
     */
    private long scrollStartedAt;

    public GroupAnnouncementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        scrollStartedAt = 0L;
    }

    @Override public void setSelected(boolean selected) {
        if (selected != isSelected()) scrollStartedAt = 0L;
        super.setSelected(selected);
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        float textWidth = Layout.getDesiredWidth(getText(), getPaint());
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (!isSelected() || textWidth <= 0 || textWidth >= available) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (scrollStartedAt == 0L) scrollStartedAt = now;
        // Speed is 32dp per second, expressed in pixels for this screen.
        float pps = 32f * getResources().getDisplayMetrics().density;
        float travel = available + textWidth;
        // With 300px available and text 100px wide, travel is 400. At distance 50 the offset is
        // -50 as the text leaves on the left. At 350 the offset is 50 as the text comes back in
        // from the right.
        float distance = ((now - scrollStartedAt) * pps / 1000f) % travel;
        float dx = distance <= textWidth ? -distance : travel - distance;
        int save = canvas.save();
        // Clipping keeps the shifted text from drawing outside the view's bounds.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(dx, 0);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // Frames stop being requested once the early branch above returns, such as after
        // deselection.
        postInvalidateOnAnimation();
    }
}
