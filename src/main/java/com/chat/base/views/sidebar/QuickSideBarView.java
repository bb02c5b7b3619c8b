/*
 * Draws the 27 index letters in equal horizontal slots down the view and maps a touch's vertical
 * position to a slot index. The listener hears about a letter only when the finger enters a
 * different slot, and then also gets touching(true). Lifting or cancelling the touch reports
 * touching(false) and forgets the last slot.
 */
package com.chat.base.views.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side index of a sorted list: the letters A to Z and # from top to bottom. Touching it reports
 * the letter under the finger.
 */
public class QuickSideBarView extends View {
    /**
     * This order is both the drawing order and the index mapping, giving 27 slots.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnQuickSideBarTouchListener listener;
    private int touchedIndex = -1;

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slot with its baseline at 0.8 of the slot. For example, a 540
        // px view gives 20 px slots and puts A's baseline at 16.
        float step = (float) getHeight() / LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f, step * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Resetting to -1 makes the next touch report its letter, even when it lands on the same
        // letter as before.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            if (listener != null) listener.onLetterTouching(false);
            return true;
        }
        // Example: y 250 in a 540 px view gives 250/540*27 = 12.5, truncated to 12, which is M.
        // The clamp keeps a finger dragged above or below the view on A or #.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        index = Math.max(0, Math.min(LETTERS.length() - 1, index));
        if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onLetterChanged(String.valueOf(LETTERS.charAt(index)));
                listener.onLetterTouching(true);
            }
        }
        // Returning true for ACTION_DOWN as well is what keeps the move events coming to this
        // view.
        return true;
    }

    public interface OnQuickSideBarTouchListener {
        void onLetterChanged(String letter);

        void onLetterTouching(boolean touching);
    }
}
