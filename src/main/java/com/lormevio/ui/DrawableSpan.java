/*
 * An ImageSpan whose draw places the drawable halfway between the line's top and bottom instead of
 * on the baseline; the paint and text are not used.
 */
package com.lormevio.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws a drawable (with the bounds the caller set) in place of the spanned characters, centred
 * on the text line.
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Offset = (line height − drawable height) / 2; for example, top 0, bottom 60 and a height
        // of 40 give 10. save and restore keep the translation from affecting later drawing.
        canvas.translate(x, top + (bottom - top - drawable.getBounds().height()) / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
