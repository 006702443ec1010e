/*
 * Holds one list fragment at a time in the container: the online one when connected at first
 * start, and the stored-posts one otherwise. Both are added under the same tag, so
 * getCurrentFragment finds either. The mode picked on the radio group is kept in mMode, saved
 * across restarts and pushed to the shown fragment by applyDisplayMode. That method acts only on a
 * resumed fragment, so onPostResume and showFragment apply the mode again. Rows open the details
 * screen for a result, and a RESULT_OK makes the shown list reload.
 */
package com.allerio.android.activities.activitystream.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.RadioGroup;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamAdapterCallback;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.fragments.activitystream.ActivityStreamCursorListFragment;
import com.allerio.android.fragments.activitystream.ActivityStreamOnlineListFragment;

/**
 * The activity stream. Shows the posts fetched from the server when online and the stored posts
 * otherwise; the list fragments switch between the two. A selector limits the list to all posts,
 * favourites or the visitor's own posts.
 */
public class ActivitystreamActivity extends GenieBaseActivity {

    public static enum DISPLAY_MODES {
        ALL, FAV, MINE
    }

    /**
     * Request code of the details screen, matched in onActivityResult.
     */
    private static final int REQUEST_DETAILS = 1;
    private static final String STATE_MODE = "mode";

    private DISPLAY_MODES mMode = DISPLAY_MODES.ALL;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream);

        if (getWidgetConfig().getActivityStream() != null) {
            getActionbarCommon().setTitle(getWidgetConfig().getActivityStream().getTitle());
        }

        ((RadioGroup) findViewById(R.id.activitystream_modes)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Any id other than the favourites and mine buttons falls back to ALL.
                if (checkedId == R.id.activitystream_mode_fav) {
                    mMode = DISPLAY_MODES.FAV;
                } else if (checkedId == R.id.activitystream_mode_mine) {
                    mMode = DISPLAY_MODES.MINE;
                } else {
                    mMode = DISPLAY_MODES.ALL;
                }
                applyDisplayMode(getCurrentFragment());
            }
        });

        // On a restart the fragment manager restores the shown fragment, so only the mode is read
        // back.
        if (savedInstanceState == null) {
            if (isConnected()) {
                switchToOnline();
            } else {
                switchToOffline();
            }
        } else {
            mMode = (DISPLAY_MODES) savedInstanceState.getSerializable(STATE_MODE);
        }
    }

    /**
     * A recreated screen gets new list fragments, which start in ALL mode.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mMode != DISPLAY_MODES.ALL) {
            applyDisplayMode(getCurrentFragment());
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum itself is stored, and onCreate casts it back on restart.
        outState.putSerializable(STATE_MODE, mMode);
    }

    /**
     * The position is a row of the shown list; its item id is the post id.
     */
    public void openDetailsActivity(final long position) {
        // The shown fragment must be a ListFragment; the row is cast to int to look up its item
        // id.
        final long postId = ((ListFragment) getCurrentFragment()).getListView().getItemIdAtPosition((int) position);
        final Intent intent = new Intent(this, ActivityStreamDetailsActivity.class);
        intent.putExtra("DETAIL_ID_EXTRA", postId);
        // REQUEST_DETAILS ties the details screen's result back to onActivityResult.
        startActivityForResult(intent, REQUEST_DETAILS);
    }

    public void switchToOnline() {
        showFragment(new ActivityStreamOnlineListFragment());
    }

    public void switchToOffline() {
        showFragment(new ActivityStreamCursorListFragment());
    }

    /**
     * A post that was favourited, unfavourited or deleted on the details screen reloads the list.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAILS && resultCode == RESULT_OK) {
            // The online list refreshes through a forced pull-to-refresh live sync; any other
            // fragment that takes the adapter callbacks just reloads its data.
            final Fragment f = getCurrentFragment();
            if (f instanceof ActivityStreamOnlineListFragment) {
                ((ActivityStreamOnlineListFragment) f).startPullToRefreshLiveSync(true);
            } else if (f instanceof ActivityStreamAdapterCallback) {
                ((ActivityStreamAdapterCallback) f).reloadData();
            }
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(ActivityStreamOnlineListFragment.TAG);
    }

    private void showFragment(final Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activitystream_container, fragment, ActivityStreamOnlineListFragment.TAG)
                .commit();
        // The replace runs at once, so the new fragment is attached before applyDisplayMode checks
        // it.
        getSupportFragmentManager().executePendingTransactions();
        // A fragment added while this screen is still being created starts in ALL mode anyway.
        if (mMode != DISPLAY_MODES.ALL) {
            applyDisplayMode(fragment);
        }
    }

    private void applyDisplayMode(final Fragment fragment) {
        // A missing or not yet resumed fragment is skipped, and the mode is applied later from
        // onPostResume.
        if (fragment == null || !fragment.isResumed()) {
            return;
        }
        // Fragments of other types are left untouched.
        if (fragment instanceof ActivityStreamOnlineListFragment) {
            ((ActivityStreamOnlineListFragment) fragment).setDisplayMode(mMode);
        } else if (fragment instanceof ActivityStreamCursorListFragment) {
            ((ActivityStreamCursorListFragment) fragment).setDisplayMode(mMode);
        }
    }
}
