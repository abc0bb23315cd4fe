/*
 * Null-safe emptiness checks, string formatting from the app's resources, and two builders of
 * SpannableStringBuilder. Both builders colour, and may resize, ranges of text through the shared
 * span helper. span skips empty or reversed ranges, so colorRange does not throw on out-of-range
 * bounds, and null text gives an empty builder.
 */
package com.lormevio.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.lormevio.funds.LormevioFund;

/**
 * Text checks, resource formatting and coloured ranges.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static String getString(int resId, Object... args) {
        return LormevioFund.getInstance().getString(resId, args);
    }

    /**
     * Colours text[start, end) with colorRes and, when textSizePx is positive, sizes it; a range
     * reaching past the text is cut at its end.
     */
    public static SpannableStringBuilder colorRange(Context context, String text, int start, int end,
                                                    int colorRes, int textSizePx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        // Bounds are clamped: for text of length 5 with start -2 and end 9 the span covers 0 to 5,
        // and with start 7 it covers nothing.
        span(context, ssb, Math.max(0, start), Math.min(ssb.length(), end), colorRes, textSizePx);
        return ssb;
    }

    /** Colours every literal, case-sensitive occurrence of keyword in text. */
    public static SpannableStringBuilder highlightKeyword(Context context, String text, String keyword,
                                                          int colorRes, int textSizePx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        if (isEmpty(keyword)) {
            return ssb;
        }
        String plain = ssb.toString();
        // The search resumes after the end of each match, so matches never overlap: keyword "aa"
        // in "aaaa" colours 0 to 2 and 2 to 4, not 1 to 3.
        for (int i = plain.indexOf(keyword); i >= 0; i = plain.indexOf(keyword, i + keyword.length())) {
            span(context, ssb, i, i + keyword.length(), colorRes, textSizePx);
        }
        return ssb;
    }

    private static void span(Context context, SpannableStringBuilder ssb, int start, int end, int colorRes,
                             int textSizePx) {
        if (start < end) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the range
            // outside the colour.
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textSizePx > 0) {
                ssb.setSpan(new AbsoluteSizeSpan(textSizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
