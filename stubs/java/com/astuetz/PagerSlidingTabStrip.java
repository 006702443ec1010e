// A small replacement for the PagerSlidingTabStrip library (com.astuetz), with only the members this app calls.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page of the bound pager, titled from the adapter's page
 * titles. Tapping a tab selects its page; the current tab is underlined. The pager's page events
 * are passed on to the listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private final Paint mIndicator = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        // The indicator height, colour and tab padding are fixed in code and no styling is read
        // from attrs, unlike the library, which takes these from XML attributes.
        mIndicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        mIndicator.setColor(0xFF33B5E5);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mPager = pager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDelegate != null) {
                    mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mDelegate != null) {
                    mDelegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) {
                    mDelegate.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    /**
     * Rebuilds the tabs from the pager adapter's current pages.
     */
    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        final int count = mPager.getAdapter().getCount();
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            final TextView tab = new TextView(getContext());
            final CharSequence title = mPager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title.toString().toUpperCase());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(mPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == position);
        }
        final View tab = mTabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final View tab = mPager == null ? null : mTabs.getChildAt(mPager.getCurrentItem());
        if (tab != null) {
            // The underline is drawn only under the current page's tab, so it jumps when the page
            // changes, whereas the library slides it along with the pager's scroll offset.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicator);
        }
    }
}
