/*
 * Draws a horizontally centred row of circles, one per page, with the current page in white and
 * the rest in grey. setPageCount and setCurrentPage store the value and invalidate, so onDraw
 * repaints with it.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current one highlighted.
 */
public class PageControl extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private int mPageCount = 0;
    private int mCurrentPage = 0;

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels in pixels; for example, 6 px at density 2.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is four radii plus vertical padding; at a radius of 6 that is 24 px
        // plus padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mRadius * 4) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float step = mRadius * 4;
        // Centres the row, since the first and last centres are step*(count-1) apart. For example,
        // width 300, radius 6 and three pages give a step of 24, a start x of (300-48)/2 = 126,
        // and dots at 126, 150 and 174.
        float x = (getWidth() - step * (mPageCount - 1)) / 2;
        for (int i = 0; i < mPageCount; i++) {
            // A current page outside 0..count-1 leaves every dot grey.
            mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, getHeight() / 2f, mRadius, mPaint);
            x += step;
        }
    }
}
