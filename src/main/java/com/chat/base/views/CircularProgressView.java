/*
 * Draws a progress ring with a stroke sized by density. setProgress clamps the value and triggers
 * a redraw, and onDraw sweeps an arc in proportion to it.
 */
package com.chat.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0-100).
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 4dp stroke, converted to pixels by the display density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setProgColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by half the stroke keeps the ring's outer edge inside the view's
        // bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90 degrees starts at twelve o'clock; at 3.6 degrees per percent, 25 sweeps 90 degrees
        // and 100 a full circle.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
