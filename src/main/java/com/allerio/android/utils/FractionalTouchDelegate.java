package com.allerio.android.utils;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Touch delegate whose area is given as fractions of the parent's size. The area is recomputed
 * from the parent's current size on every touch, so it follows layout changes.
 */
public class FractionalTouchDelegate extends TouchDelegate {
    private final View mParent;
    private final View mDelegateView;
    private final RectF mFractionalBounds;
    private final Rect mBounds = new Rect();
    private boolean mDelegateTargeted;

    public FractionalTouchDelegate(final View parent, final View delegateView, final RectF fractionalBounds) {
        super(new Rect(), delegateView);
        mParent = parent;
        mDelegateView = delegateView;
        mFractionalBounds = fractionalBounds;
    }

    /**
     * Installs the delegate on the parent. Touches inside the fractional bounds go to delegateView.
     */
    public static void setupDelegate(final View parent, final View delegateView, final RectF fractionalBounds) {
        parent.setTouchDelegate(new FractionalTouchDelegate(parent, delegateView, fractionalBounds));
    }

    private void updateBounds() {
        final int w = mParent.getWidth();
        final int h = mParent.getHeight();
        mBounds.set((int) (mFractionalBounds.left * w), (int) (mFractionalBounds.top * h),
                (int) (mFractionalBounds.right * w), (int) (mFractionalBounds.bottom * h));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        boolean sendToDelegate = false;
        boolean hit = true;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            updateBounds();
            mDelegateTargeted = mBounds.contains(x, y);
            sendToDelegate = mDelegateTargeted;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
            sendToDelegate = mDelegateTargeted;
            if (sendToDelegate) {
                updateBounds();
                hit = mBounds.contains(x, y);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            sendToDelegate = mDelegateTargeted;
            mDelegateTargeted = false;
            break;
        default:
            break;
        }

        if (!sendToDelegate || mDelegateView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (hit) {
            // Centre the event on the delegate so it counts as a press inside it.
            event.setLocation(mDelegateView.getWidth() / 2f, mDelegateView.getHeight() / 2f);
        } else {
            // Outside the area: move the event well off the delegate so it cancels the press.
            event.setLocation(-1000f, -1000f);
        }
        return mDelegateView.dispatchTouchEvent(event);
    }
}
