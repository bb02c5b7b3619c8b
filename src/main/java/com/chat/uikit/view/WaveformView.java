/*
 * setWaveform and setProgress each store their value and call invalidate, so onDraw repaints from
 * the two fields alone. Each sample gets an equal slice of the width, draws a bar 60% of that
 * slice wide and centred vertically, and takes the dark colour once the progress reaches it.
 */
package com.chat.uikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A voice clip's waveform, one bar per sample (0 to 255 as unsigned bytes), the part played so far
 * (progress 0 to 1) drawn darker.
 */
public class WaveformView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] waveform = new byte[0];
    private float progress;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveform(byte[] waveform) {
        // A null array becomes an empty one, so onDraw's length check returns before drawing
        // anything. The array is kept by reference, so changing it later shows up on the next
        // draw.
        this.waveform = waveform == null ? new byte[0] : waveform;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (waveform.length == 0) return;
        float bar = getWidth() / (float) waveform.length;
        for (int i = 0; i < waveform.length; i++) {
            // Bar i is drawn as played while i < length × progress. For example, with 10 samples
            // and progress 0.35, bars 0 to 3 are dark.
            paint.setColor(i < waveform.length * progress ? 0xFF397CF4 : 0xFFB8C7E6);
            // The mask reads the byte as unsigned, so a stored -1 gives full height. Bars never go
            // below 2 px, so silent samples still show.
            float height = Math.max(2f, getHeight() * (waveform[i] & 0xff) / 255f);
            canvas.drawRect(i * bar, (getHeight() - height) / 2f, i * bar + bar * 0.6f, (getHeight() + height) / 2f, paint);
        }
    }
}
