// A small replacement for ViewPagerIndicator's LinePageIndicator, with only the members this app calls.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one centred line per pager page, the current one in the selected colour.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private float mLineWidth;
    private final float mGap;

    /**
     * The library reads line width, gap, stroke width and colours from XML attributes and its
     * style; this stub ignores the attributes and starts from these fixed values.
     */
    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        mLineWidth = 12 * density;
        mGap = 4 * density;
        setStrokeWidth(density);
        setSelectedColor(0xFF33B5E5);
        setUnselectedColor(0xFFBBBBBB);
    }

    /**
     * The library throws IllegalStateException for a pager without an adapter; this stub accepts
     * one, and onDraw then draws nothing.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setSelectedColor(int colour) {
        mSelected.setColor(colour);
        invalidate();
    }

    public void setUnselectedColor(int colour) {
        mUnselected.setColor(colour);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mSelected.setStrokeWidth(width);
        mUnselected.setStrokeWidth(width);
        requestLayout();
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = (int) Math.ceil(mSelected.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        final int count = mPager.getAdapter().getCount();
        final float total = count * mLineWidth + (count - 1) * mGap;
        float x = (getWidth() - total) / 2;
        final float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawLine(x, y, x + mLineWidth, y, i == mPager.getCurrentItem() ? mSelected : mUnselected);
            x += mLineWidth + mGap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
