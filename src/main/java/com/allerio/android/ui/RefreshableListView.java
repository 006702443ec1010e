package com.allerio.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose pull-to-refresh and load-more listeners the activity stream list implements.
 */
public class RefreshableListView extends ListView {

    public interface onListRefreshListener {
        void Refresh(RefreshableListView view);
    }

    public interface onListLoadMoreListener {
        void LoadMore(RefreshableListView view);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
