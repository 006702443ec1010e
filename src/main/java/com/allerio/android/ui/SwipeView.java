/*
 * A HorizontalScrollView whose pages are the children of one horizontal LinearLayout, which
 * getChildContainer creates on first use. The touch-down x is recorded in both the intercept and
 * touch handlers. On release or cancel, the horizontal distance decides whether to move one page.
 * smoothScrollToPage clamps the page, notifies the listener on a change, then scrolls to page
 * times page width. Until setPageWidth gives a positive width, releases fall through to normal
 * scrolling.
 */
package com.allerio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal scroller that snaps to pages of a set width. Pages go into getChildContainer(),
 * a horizontal LinearLayout; page changes are reported to the OnPageChangedListener.
 */
public class SwipeView extends HorizontalScrollView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }

    private int mPageWidth = 0;
    private int mCurrentPage = 0;
    private float mDownX;
    private OnPageChangedListener mListener;

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setPageWidth(int pageWidth) {
        mPageWidth = pageWidth;
    }

    public int getPageWidth() {
        return mPageWidth;
    }

    public ViewGroup getChildContainer() {
        // The container is created on first access, so pages can be added to a fresh view; after
        // that the first child is returned.
        if (getChildCount() == 0) {
            final LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return (ViewGroup) getChildAt(0);
    }

    public int getPageCount() {
        // Because getChildContainer creates the container when it is missing, an empty view
        // reports 0 pages.
        return getChildContainer().getChildCount();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mListener = listener;
    }

    public void smoothScrollToPage(int page) {
        // The listener is told about the new page before the scroll animation starts.
        changePage(page);
        smoothScrollTo(page * mPageWidth, 0);
    }

    private void changePage(int page) {
        final int old = mCurrentPage;
        // Clamps to 0..count-1. With 3 pages, 5 becomes 2 and -1 becomes 0; with no pages the
        // result is 0.
        mCurrentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        // No callback fires when clamping leaves the page unchanged, such as when swiping past the
        // last page.
        if (old != mCurrentPage && mListener != null) {
            mListener.onPageChanged(old, mCurrentPage);
        }
    }

    /**
     * On release, moves one page in the swipe direction once the swipe passes a quarter page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPageWidth > 0) {
                    // A positive dx means the finger moved left, which advances to the next page.
                    final float dx = mDownX - ev.getX();
                    int page = mCurrentPage;
                    // Integer quarter of the page width; a 480 px page needs more than 120 px, and
                    // a shorter swipe snaps back to the current page.
                    if (Math.abs(dx) > mPageWidth / 4) {
                        page += dx > 0 ? 1 : -1;
                    }
                    smoothScrollToPage(page);
                    // Returns without calling super, so the scroll view's own fling handling does
                    // not run on this release.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // When a child page consumes the down event, onTouchEvent never sees it, so the start
            // x is also recorded here.
            mDownX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
