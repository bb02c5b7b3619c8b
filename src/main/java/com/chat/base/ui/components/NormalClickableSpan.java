package com.chat.base.ui.components;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A link in a text: drawn in its colour (underlined or not) and handing a tap to its listener. The content
 * says what the link stands for; the span itself does not read it.
 */
public class NormalClickableSpan extends ClickableSpan {
    public interface IClick {
        void onClick(View view);
    }

    private final boolean underline;
    private final int color;
    private final IClick click;

    /**
     * content is not kept, so its type and text affect neither drawing nor taps.
     */
    public NormalClickableSpan(boolean underline, int color, NormalClickableContent content, IClick click) {
        this.underline = underline;
        this.color = color;
        this.click = click;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null click listener throws here, on the tap.
        click.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Overrides the text view's link colour. underline false removes ClickableSpan's default
        // underline.
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
