/*
 * A TextView styled as a red oval with white, centred text, laid out with FrameLayout params at
 * the top right. setTargetView adds it to the target's parent FrameLayout, so it sits over the
 * target's corner; setBadgeMargin moves it by dp. hideOnNull affects visibility only when
 * setHideOnNull is called, and then it reads the current text.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.utils.ConvertUtils;

/**
 * A red badge drawn over the top right corner of a target view. With hideOnNull it hides while
 * it has no text; without, it shows as a plain dot.
 */
public class BadgeTextView extends TextView {

    /**
     * Starts true, but visibility does not change until setHideOnNull runs.
     */
    private boolean hideOnNull = true;

    public BadgeTextView(Context context) {
        super(context);
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        background.getPaint().setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // FrameLayout params because the badge is added to the target's FrameLayout parent;
        // TOP|RIGHT places it at that parent's top right.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Gone only when the flag is set and there is no text; for example, with the flag true and
        // the text "3" it stays visible.
        setVisibility(hideOnNull && TextUtils.isEmpty(getText()) ? View.GONE : View.VISIBLE);
    }

    /** Margins in dp from the target's edges. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        // Casts the params set in the constructor, so params of another type set before this call
        // would fail the cast.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(ConvertUtils.dp2px(getContext(), left), ConvertUtils.dp2px(getContext(), top),
                ConvertUtils.dp2px(getContext(), right), ConvertUtils.dp2px(getContext(), bottom));
        // Set again so the new margins are laid out.
        setLayoutParams(params);
    }

    /** Puts the badge over target, which sits in a FrameLayout. */
    public void setTargetView(View target) {
        ((FrameLayout) target.getParent()).addView(this);
    }
}
