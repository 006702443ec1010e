// A small replacement for ActionBar-PullToRefresh's HeaderViewListener, with only the members this app calls.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface HeaderViewListener {
    int STATE_VISIBLE = 0;
    int STATE_HIDDEN = 2;

    void onStateChanged(View headerView, int state);
}
