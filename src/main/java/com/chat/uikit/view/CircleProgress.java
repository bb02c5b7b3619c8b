/*
 * Draws a voice clip's round button on one canvas, with no bitmaps. setPlay, setPause and
 * enableLoading set one state and redraw. onDraw paints a play triangle, two pause bars, or a
 * faint ring overlaid with a pie wedge whose sweep follows the progress.
 */
package com.chat.uikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round play button of a voice clip: a play triangle, pause bars, or a loading ring filled to
 * the download progress (0 to 100).
 */
public class CircleProgress extends View {
    /**
     * Only one of these states holds at a time; the last setter called wins.
     */
    private static final int STATE_PLAY = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_LOADING = 2;
    /**
     * Shared by the circle and the loading wedge; onDraw changes its alpha while loading.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_PLAY;
    /**
     * Only used while loading, and always kept within 0 to 100.
     */
    private int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF397CF4);
        iconPaint.setColor(0xFFFFFFFF);
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPlay() {
        state = STATE_PLAY;
        invalidate();
    }

    public void setPause() {
        state = STATE_PAUSE;
        invalidate();
    }

    public void enableLoading(int progress) {
        state = STATE_LOADING;
        // Out-of-range values are clamped; for example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits the shorter side, so a 100 by 60 view draws a circle of radius 30,
        // centred.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        if (state == STATE_LOADING) {
            // The faint full circle is the track; the alpha is set back to 255 next, because the
            // same paint draws the other states.
            paint.setAlpha(80);
            canvas.drawCircle(w / 2f, h / 2f, r, paint);
            paint.setAlpha(255);
            // The sweep starts at the top (-90 degrees) and runs clockwise; progress 25 gives 90
            // degrees. useCenter true makes it a filled wedge.
            canvas.drawArc(new RectF(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r), -90, 360f * progress / 100f, true, paint);
            // No icon is drawn while loading.
            return;
        }
        canvas.drawCircle(w / 2f, h / 2f, r, paint);
        if (state == STATE_PAUSE) {
            // Each bar runs from r/2.5 to r/8 out from the centre; for r = 40 the bars span x -16
            // to -5 and 5 to 16, and are 32 tall.
            canvas.drawRect(w / 2f - r / 2.5f, h / 2f - r / 2.5f, w / 2f - r / 8f, h / 2f + r / 2.5f, iconPaint);
            canvas.drawRect(w / 2f + r / 8f, h / 2f - r / 2.5f, w / 2f + r / 2.5f, h / 2f + r / 2.5f, iconPaint);
        } else {
            Path triangle = new Path();
            // The triangle's left side sits r/3 left of centre and its tip r/2 right of centre,
            // shifting it right so it looks centred.
            triangle.moveTo(w / 2f - r / 3f, h / 2f - r / 2.2f);
            triangle.lineTo(w / 2f + r / 2f, h / 2f);
            triangle.lineTo(w / 2f - r / 3f, h / 2f + r / 2.2f);
            triangle.close();
            canvas.drawPath(triangle, iconPaint);
        }
    }
}
