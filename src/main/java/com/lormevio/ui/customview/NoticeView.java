/*
 * Shows a list of short texts one at a time, each as a single-line TextView cut with an ellipsis,
 * fading to the next every three seconds. setNotices rebuilds all children from scratch and
 * restarts the cycle. getIndex reports the child now on screen, which is also the position of that
 * text in the list last given.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lormevio.fundcd.R;

import java.util.List;

/**
 * One-line notices that take turns; getIndex tells which one shows.
 */
public class NoticeView extends ViewFlipper {

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    /** A null list clears the notices. */
    public void setNotices(List<String> notices) {
        // Flipping stops before the old children go, so a call with fewer notices or none leaves
        // nothing running; it restarts below only when there are two or more.
        stopFlipping();
        removeAllViews();
        if (notices == null)
            return;
        for (String notice : notices) {
            TextView textView = new TextView(getContext());
            textView.setText(notice);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gjj_text_primary));
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A single notice stays still, because with one child there is nothing to flip to.
        if (notices.size() > 1)
            startFlipping();
    }

    /** Index of the notice on screen. */
    public int getIndex() {
        return getDisplayedChild();
    }
}
