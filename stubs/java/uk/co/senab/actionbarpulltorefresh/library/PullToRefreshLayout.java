// A small replacement for ActionBar-PullToRefresh's PullToRefreshLayout, with only the members this
// app calls. Pulling a pullable child down from its top shows a header and starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.co.senab.actionbarpulltorefresh.library.listeners.HeaderViewListener;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private final TextView mHeader;
    private final int mTouchSlop;
    private final float mThreshold;
    View[] mPullables = new View[0];
    OnRefreshListener mRefreshListener;
    private HeaderViewListener mHeaderListener;
    private boolean mRefreshing, mCanPull, mPulling;
    private float mStartY;

    public PullToRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The library measures the pull needed to refresh as a fraction of the view's height by
        // default; this stub always needs a fixed 80 dp.
        mThreshold = 80 * context.getResources().getDisplayMetrics().density;
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setPadding(0, mTouchSlop, 0, mTouchSlop);
        mHeader.setBackgroundColor(0xEE333333);
        mHeader.setTextColor(0xFFFFFFFF);
        mHeader.setVisibility(View.GONE);
    }

    /**
     * Adds the header on top of the content children; called once the children are in place.
     */
    void addHeader() {
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setHeaderViewListener(HeaderViewListener listener) {
        mHeaderListener = listener;
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        showHeader(null);
    }

    private void showHeader(String text) {
        final boolean show = text != null;
        if (show) {
            mHeader.setText(text);
        }
        if (show != (mHeader.getVisibility() == View.VISIBLE)) {
            mHeader.setVisibility(show ? View.VISIBLE : View.GONE);
            if (mHeaderListener != null) {
                // Only the visible and hidden states are sent here; the library can also report a
                // minimized header, which this stub never does.
                mHeaderListener.onStateChanged(mHeader, show ? HeaderViewListener.STATE_VISIBLE : HeaderViewListener.STATE_HIDDEN);
            }
        }
    }

    private boolean isPullableAtTop() {
        for (View v : mPullables) {
            if (v != null && v.isShown() && !v.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private void track(MotionEvent ev) {
        final float dy = ev.getY() - mStartY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPulling = false;
                mCanPull = !mRefreshing && isPullableAtTop();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCanPull && dy > mTouchSlop) {
                    mPulling = true;
                    showHeader(dy > mThreshold ? "Release to refresh" : "Pull to refresh");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling && dy > mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    showHeader("Refreshing…");
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefreshStarted(this);
                    }
                } else if (!mRefreshing) {
                    showHeader(null);
                }
                mPulling = false;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }
}
