/*
 * A SwipeRefreshLayout whose can-scroll-up test can be supplied from outside, for content the
 * stock test cannot read. Without a callback the parent's test is used. finishRefresh stops the
 * spinner and queues a follow-up on the view's message queue.
 */
package com.lormevio.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.lormevio.fundcd.R;

/**
 * Pull-to-refresh container. A ChildScrollUpCallback, when set, decides whether its content can
 * still scroll up (so a pull scrolls it instead of refreshing).
 */
public class RefreshLayout extends SwipeRefreshLayout {

    private ChildScrollUpCallback childScrollUpCallback;

    public interface ChildScrollUpCallback {
        boolean canChildScrollUp();
    }

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours the spinner like the app's blue text. */
    public void setup() {
        setColorSchemeResources(R.color.gjj_text_blue_3);
    }

    public void setChildScrollUpCallback(ChildScrollUpCallback callback) {
        this.childScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        // True makes the pull scroll the content; false lets it start a refresh.
        if (childScrollUpCallback != null)
            return childScrollUpCallback.canChildScrollUp();
        return super.canChildScrollUp();
    }

    /** Ends the spinner, then runs next (if any). */
    public void finishRefresh(Runnable next) {
        setRefreshing(false);
        // Posted rather than run at once, so it runs after the current message, once the spinner
        // stop has been handled.
        if (next != null)
            post(next);
    }
}
