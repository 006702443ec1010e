package com.allerio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for a refresh when pulled down from its top and for more rows when its
 * last row comes into view. The listener calls onRefreshComplete / onLoadMoreComplete when done.
 */
public class RefreshableListView extends ListView {

    public interface onListRefreshListener {
        void Refresh(RefreshableListView view);
    }

    public interface onListLoadMoreListener {
        void LoadMore(RefreshableListView view);
    }

    private onListRefreshListener mRefreshListener;
    private onListLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing, mLoadingMore;
    private float mDownY = -1;

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLoadMoreListener != null && !mLoadingMore && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    mLoadingMore = true;
                    mLoadMoreListener.LoadMore(RefreshableListView.this);
                }
            }
        });
    }

    public void setOnListRefreshListener(onListRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnListLoadMoreListener(onListLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    public void onLoadMoreComplete() {
        mLoadingMore = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = canScrollVertically(-1) ? -1 : ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                final float pull = 80 * getResources().getDisplayMetrics().density;
                if (mDownY >= 0 && ev.getY() - mDownY > pull && mRefreshListener != null && !mRefreshing) {
                    mRefreshing = true;
                    mRefreshListener.Refresh(this);
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
