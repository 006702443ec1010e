/*
 * Sorts flings into horizontal swipes and hands them to two hooks that subclasses override. Here
 * the hooks and invalidateScroll return false, so by default no gesture is consumed. The
 * thresholds come from the device's scaled paging slop and minimum fling velocity.
 */
package com.allerio.android.activities.activitystream;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns mostly horizontal flings into onFlingRightToLeft / onFlingLeftToRight, and asks
 * invalidateScroll whether a scroll is taken by this listener.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final int mMinDistance;
    private final int mMinVelocity;

    public GestureListener(final Context context) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mMinDistance = vc.getScaledPagingTouchSlop();
        mMinVelocity = vc.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling can arrive without its down event; it is then ignored.
        if (e1 == null) {
            return false;
        }
        final float dx = e2.getX() - e1.getX();
        final float dy = e2.getY() - e1.getY();
        // A fling needs horizontal travel of at least the slop, more horizontal than vertical
        // movement, and enough horizontal speed. With dx -120 and dy 40 the first two checks pass,
        // and a negative dx picks right-to-left.
        if (Math.abs(dx) < mMinDistance || Math.abs(dx) < Math.abs(dy) || Math.abs(velocityX) < mMinVelocity) {
            return false;
        }
        return dx < 0 ? onFlingRightToLeft(e1, e2) : onFlingLeftToRight(e1, e2);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return e1 != null && invalidateScroll(e1, e2);
    }

    public boolean onFlingRightToLeft(MotionEvent e1, MotionEvent e2) {
        return false;
    }

    public boolean onFlingLeftToRight(MotionEvent e1, MotionEvent e2) {
        return false;
    }

    public boolean invalidateScroll(MotionEvent e1, MotionEvent e2) {
        return false;
    }
}
