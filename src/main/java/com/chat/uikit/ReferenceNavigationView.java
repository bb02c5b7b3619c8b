/*
 * A bottom navigation bar that handles its own touches and paints itself entirely on a canvas.
 * Every touch is intercepted, and on ACTION_UP the x position picks one of the equally wide slots
 * of the visible menu items, which then becomes selected. dispatchDraw never calls the superclass,
 * so the standard item views are not drawn. Instead it paints a rounded panel, with a raised bump
 * when the i_connect item is visible. Then, for each visible item, it draws either the round
 * centre button or an optional highlight, icon, fitted label and badge. All drawing shares one
 * Paint, reconfigured through color().
 */
package com.chat.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ReferenceNavigationView extends BottomNavigationView {
    /**
     * Shared by every drawing step. color() resets its shader, colour, style and stroke, but
     * typeface, text size and alignment carry over between calls, so each text draw sets its own.
     */
    private final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ReferenceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setItemHorizontalTranslationEnabled(false);
        // Software rendering is used so that the shadow layer set on ink is drawn under the panel
        // path.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every touch to onTouchEvent, so the item views inside the bar
        // never receive one.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int visibleCount = 0;
            for (int i = 0; i < getMenu().size(); i++) {
                if (getMenu().getItem(i).isVisible()) {
                    visibleCount++;
                }
            }
            // Map the touch x position to one of the equally wide visible slots
            int target = Math.min(visibleCount - 1, Math.max(0, (int) (event.getX() * visibleCount / getWidth())));
            // Hidden items take no slot. With a 1080-pixel view, four visible items and x = 600,
            // 600*4/1080 ≈ 2.22 truncates to 2, selecting the third visible item; x = 1080 gives
            // 4, which is clamped to 3.
            int visibleIndex = 0;
            for (int i = 0; i < getMenu().size(); i++) {
                MenuItem item = getMenu().getItem(i);
                if (item.isVisible()) {
                    if (visibleIndex++ == target) {
                        setSelectedItemId(item.getItemId());
                        break;
                    }
                }
            }
            // Sends the tap through the standard click path, then redraws so the highlight moves
            // to the newly selected item.
            performClick();
            invalidate();
            return true;
        }
        // Consuming every other action, ACTION_DOWN included, keeps the gesture coming to this
        // view until ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    private void color(int value, boolean stroke) {
        ink.setShader(null);
        ink.setColor(value);
        ink.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        ink.setStrokeWidth(1.65f);
        ink.setStrokeCap(Paint.Cap.ROUND);
        ink.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Scaling by density lets every constant below be read in dp. At density 3, a 1080-pixel
        // width becomes 360 units, with center at 180.
        float scale = getResources().getDisplayMetrics().density;
        canvas.save();
        canvas.scale(scale, scale);
        float width = getWidth() / scale;
        float height = getHeight() / scale;
        float center = width / 2f;
        // Requires the menu to contain i_connect, because findItem returns null for a missing id.
        boolean hasCall = getMenu().findItem(R.id.i_connect).isVisible();
        Path surface = new Path();
        surface.moveTo(18, 13);
        surface.lineTo(center - 52, 13);
        if (hasCall) {
            // Raised bump behind the centre button
            surface.cubicTo(center - 42, 13, center - 41, 23, center - 32, 14);
            // Control points at y = -5 pull the bump's top above the panel's top edge at y = 13,
            // between center - 32 and center + 32.
            surface.cubicTo(center - 16, -5, center + 16, -5, center + 32, 14);
            surface.cubicTo(center + 41, 23, center + 42, 13, center + 52, 13);
        }
        // The panel is inset 4 units at the sides, runs from y = 13 to height - 3, and has corners
        // rounded over about 14 units by the quadTo calls.
        surface.lineTo(width - 18, 13);
        surface.quadTo(width - 4, 13, width - 4, 27);
        surface.lineTo(width - 4, height - 14);
        surface.quadTo(width - 4, height - 3, width - 18, height - 3);
        surface.lineTo(18, height - 3);
        surface.quadTo(4, height - 3, 4, height - 14);
        surface.lineTo(4, 27);
        surface.quadTo(4, 13, 18, 13);
        surface.close();
        color(Color.WHITE, false);
        // The shadow is meant only for the panel, so it is cleared right after drawing it.
        ink.setShadowLayer(3f, 0, 1f, 0x260c203d);
        canvas.drawPath(surface, ink);
        ink.clearShadowLayer();

        int visibleCount = 0;
        for (int i = 0; i < getMenu().size(); i++) {
            if (getMenu().getItem(i).isVisible()) {
                visibleCount++;
            }
        }
        int visibleIndex = 0;
        for (int i = 0; i < getMenu().size(); i++) {
            MenuItem item = getMenu().getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // With width 360 and four visible items, index 1 gives 360*1.5/4 = 135.
            float slotCenter = width * (visibleIndex + .5f) / visibleCount;
            visibleIndex++;
            boolean selected = item.getItemId() == getSelectedItemId();
            // The centre item gets only its round button: no highlight, label or badge.
            if (item.getItemId() == R.id.i_connect) {
                drawCenter(canvas, slotCenter, 29, selected);
                continue;
            }
            if (selected) {
                color(0xffffe37b, false);
                ink.setShader(new LinearGradient(slotCenter - 26, 18, slotCenter + 26, 72, 0xffffea9e, 0xffffdf65, Shader.TileMode.CLAMP));
                canvas.drawRoundRect(slotCenter - 27, 18, slotCenter + 27, 72, 10, 10, ink);
                ink.setShader(null);
            }
            int iconColor = selected ? 0xff09234c : 0xff8998aa;
            canvas.save();
            canvas.translate(slotCenter - 13, 23);
            drawIcon(canvas, item.getItemId(), iconColor);
            canvas.restore();
            color(iconColor, false);
            ink.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            ink.setTextSize(12f);
            String label = item.getTitle().toString();
            // With width 360 and four items, maxWidth is 82. A label measuring 100 at size 12 is
            // shrunk to 12*82/100 = 9.84 so that it fits.
            float maxWidth = width / (float) visibleCount - 8;
            if (ink.measureText(label) > maxWidth) {
                ink.setTextSize(12f * maxWidth / ink.measureText(label));
            }
            ink.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, slotCenter, 65, ink);
            BadgeDrawable badge = getBadge(item.getItemId());
            if (badge != null && badge.isVisible()) {
                // Counts above 99 show "99+". A badge without a number draws an empty pill.
                String value = badge.hasNumber() ? (badge.getNumber() > 99 ? "99+" : String.valueOf(badge.getNumber())) : "";
                ink.setTextSize(10f);
                // The pill is at least 16 wide and grows with the text plus 8 units of padding.
                float badgeWidth = Math.max(16f, ink.measureText(value) + 8f);
                // Keeps the pill's right edge 5 units inside the view. With width 360 and
                // badgeWidth 24, a slot centre of 345 would give 360, but this is clamped to 343.
                float badgeCenter = Math.min(width - 5 - badgeWidth / 2f, slotCenter + 15f);
                color(0xfff04c57, false);
                canvas.drawRoundRect(badgeCenter - badgeWidth / 2f, 17, badgeCenter + badgeWidth / 2f, 33, 8, 8, ink);
                color(Color.WHITE, false);
                ink.setTextSize(10f);
                canvas.drawText(value, badgeCenter, 29, ink);
            }
        }
        canvas.restore();
    }

    /**
     * Draws a white ring of radius 29, then a gradient disc of radius 25 whose colours depend on
     * selection. It then draws a large bold glyph and, to its lower right, a small glyph that is
     * tinted only when the item is selected.
     */
    private void drawCenter(Canvas canvas, float cx, float cy, boolean selected) {
        color(Color.WHITE, false);
        canvas.drawCircle(cx, cy, 29, ink);
        ink.setShader(new LinearGradient(cx - 25, cy - 20, cx + 25, cy + 20,
                selected ? 0xff0095ff : 0xffced9e1,
                selected ? 0xff00c9b8 : 0xff98abbc,
                Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, 25, ink);
        ink.setShader(null);
        color(Color.WHITE, false);
        ink.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        ink.setTextAlign(Paint.Align.CENTER);
        ink.setTextSize(35f);
        canvas.drawText("智", cx - 2, cy + 12, ink);
        color(selected ? 0xffffe13a : Color.WHITE, false);
        ink.setTextSize(9f);
        canvas.drawText("网", cx + 16, cy + 14, ink);
    }

    /**
     * Icons are drawn as strokes inside a box about 26 units square, placed by the caller's
     * translate. Any id other than the first three falls through to the last shape.
     */
    private void drawIcon(Canvas canvas, int id, int value) {
        color(value, true);
        Path path = new Path();
        if (id == R.id.i_chat) {
            path.moveTo(22, 19);
            path.cubicTo(28, 10, 21, 1, 13, 1);
            path.cubicTo(6, 1, 1, 6, 1, 13);
            path.cubicTo(1, 22, 10, 28, 19, 23);
            path.lineTo(25, 25);
            path.close();
            canvas.drawPath(path, ink);
            color(value, false);
            // Fills three dots at x = 7, 13 and 19 inside the bubble.
            for (int x = 7; x <= 19; x += 6) {
                canvas.drawCircle(x, 13, 1.25f, ink);
            }
        } else if (id == R.id.i_contacts) {
            canvas.drawRoundRect(4, 1, 25, 25, 2, 2, ink);
            canvas.drawLine(2, 9, 6, 9, ink);
            canvas.drawLine(2, 18, 6, 18, ink);
            canvas.drawCircle(14.5f, 10, 3, ink);
            path.moveTo(10, 19);
            path.cubicTo(10, 14, 19, 14, 19, 19);
            canvas.drawPath(path, ink);
        } else if (id == R.id.i_find) {
            canvas.drawCircle(13, 13, 12, ink);
            canvas.drawCircle(13, 13, 4, ink);
            canvas.drawLine(4.5f, 21.5f, 10, 16, ink);
            canvas.drawLine(16, 10, 21.5f, 4.5f, ink);
        } else {
            canvas.drawCircle(13, 6, 5, ink);
            path.moveTo(3, 25);
            path.cubicTo(-1, 14, 27, 14, 23, 25);
            path.close();
            canvas.drawPath(path, ink);
        }
    }
}
