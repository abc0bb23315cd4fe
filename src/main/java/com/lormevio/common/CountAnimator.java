/*
 * Wraps a ValueAnimator that moves a float from start to end. Each frame's value is written into
 * the TextView with thousands separators and two decimals. The end listener calls whatever
 * Callback is set at that moment, so setCallback may come before or after start.
 */
package com.lormevio.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts an amount shown in a TextView from start to end over duration milliseconds.
 */
public class CountAnimator {
    private final ValueAnimator animator;
    private Callback callback;

    public interface Callback {
        void onComplete();
    }

    public CountAnimator(final TextView textView, long duration, float start, float end) {
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Locale.US fixes the separators: 1234.5 shows as 1,234.50 whatever the device
                // locale.
                textView.setText(String.format(Locale.US, "%,.2f", (Float) animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With no callback set, the end of the animation passes silently.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void start() {
        animator.start();
    }
}
