/*
 * Adds nothing to AppCompatTextView: all three constructors pass straight to the parent, so the
 * text, emoji included, is drawn as the system font draws it.
 */
package com.lormevio.emoji;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view for forum texts; emoji arrive as Unicode characters and the system font draws them.
 */
public class EmojiconTextView extends AppCompatTextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
