/*
 * Draws thin divider lines over a TextView after its text is drawn. The lines are a full-width top
 * line, an optional bottom line that can start indented from the left, and an optional vertical
 * line on the left or right edge. Each constructor sets up the paint with a resource color and a
 * 1dp stroke. setParams redraws at once, while setPaddingLeft takes effect on the next redraw.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormevio.fundcd.R;
import com.lormevio.utils.ConvertUtils;

public class BorderTextVeiw extends TextView {

    Paint borderPaint;

    private boolean drawBottom;
    /**
     * Null means no vertical edge line.
     */
    private Side side;
    /**
     * On by default; only setPaddingLeft turns it off.
     */
    private boolean drawTop = true;
    /**
     * Separate from the View's own padding; it only shifts where the bottom line starts.
     */
    private int paddingLeft;

    public BorderTextVeiw(Context context) {
        super(context);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaint(context);
    }

    public BorderTextVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaint(context);
    }

    public BorderTextVeiw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initPaint(context);
    }

    public void setParams(boolean drawBottom, Side side) {
        this.drawBottom = drawBottom;
        this.side = side;
        invalidate();
    }

    /**
     * 设置底部边线的左侧缩进，以及是否绘制顶部边线
     * @param left 底部边线左侧缩进
     * @param top 是否绘制顶部边线
     */
    public void setPaddingLeft(int left, boolean top) {
        this.paddingLeft = left;
        this.drawTop = top;
    }

    /**
     * 初始化画笔
     **/
    private void initPaint(Context context) {
        borderPaint.setColor(ContextCompat.getColor(getContext(), R.color.gjj_login_border));
        // The 1dp width is converted to pixels, so line thickness follows screen density.
        borderPaint.setStrokeWidth(ConvertUtils.dp2px(context, 1.0F));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Point topLeft = null, topRight = null, btmLeft = null, btmRight = null;
        if (drawTop) {
            topLeft = new Point(0, 0);
            topRight = new Point(getWidth(), 0);
            // Lines at y=0 and y=getHeight() lie on the view's edge, so half of each stroke falls
            // outside its bounds.
            canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topRight.y, borderPaint);
        }
        if (drawBottom) {
            btmLeft = new Point(0, getHeight());
            btmRight = new Point(getWidth(), getHeight());
            // With width 300 and paddingLeft 16, the bottom line runs from x=16 to x=300.
            canvas.drawLine(btmLeft.x + paddingLeft, btmLeft.y, btmRight.x, btmRight.y, borderPaint);
        }
        if (side != null) {
            Point topEdge = null, bottomEdge = null;
            switch (side) {
                case left:
                    bottomEdge = new Point(0, getHeight());
                    // The upper end uses getTop(), the view's offset within its parent, rather
                    // than 0: for a view at top 40 with height 100 the line spans y=40 to y=100.
                    topEdge = new Point(0, getTop());
                    break;
                case right:
                    bottomEdge = new Point(getWidth(), getHeight());
                    topEdge = new Point(getWidth(), getTop());
                    break;
            }
            if (bottomEdge != null) {
                canvas.drawLine(bottomEdge.x, bottomEdge.y, topEdge.x, topEdge.y, borderPaint);
            }

        }

    }

    public enum Side {
        left, right
    }
}
