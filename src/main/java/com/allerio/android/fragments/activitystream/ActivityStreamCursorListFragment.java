/*
 * Shows activity-stream posts as cards in a list. The cursor is loaded through
 * ActivityStreamLoader in loader slot 0: the flipper shows child 0 while the loader is created and
 * child 1 once a cursor arrives. The loader is restarted on every resume, on reloadData and when
 * the display mode changes, and each restart reads the logged-in visitor again. Card and author
 * clicks, pull-to-refresh and sharing all cast the host to ActivitystreamActivity, so the fragment
 * must be hosted by that class. onViewCreated wraps the list in a pull-to-refresh layout and
 * installs the TextView empty view whose message setDisplayMode changes.
 */
package com.allerio.android.fragments.activitystream;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamAdapterCallback;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.allerio.android.adapters.newsandsocial.CardCursorAdapter;
import com.allerio.android.fragments.base.GenieBaseListFragment;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.loaders.ActivityStreamLoader;
import com.ixnelio.android.net.container.gson.entities.VisitorGsonModel;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.security.VisitorLoginManager;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.HeaderViewListener;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActivityStreamCursorListFragment extends GenieBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ActivityStreamAdapterCallback, OnRefreshListener, HeaderViewListener {
    /**
     * Set in onCreateView and flipped by the loader callbacks, so it must exist before any loader
     * is created.
     */
    private ViewFlipper flipper;
    /**
     * Passed to the loader as the filter mode. It stays null until setDisplayMode is called.
     */
    private ActivitystreamActivity.DISPLAY_MODES mDisplayMode;
    private CardCursorAdapter mAdapter;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * -1 while no visitor record is found. It is read again on each load, so after a logout no
     * former visitor's id is passed to the loader.
     */
    private long authorVisitorId = -1L;

    public static final String TAG = "ActivityStreamListFragment";

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor. Rows appear only once onLoadFinished hands it one,
        // and card events come back to this fragment.
        mAdapter = new CardCursorAdapter(getActivity(), null, 0, this);
        setListAdapter(mAdapter);

        // Fast scrolling
        getListView().setFastScrollEnabled(true);

        // Shows the sponsor advert only when the activity-stream widget config exists and asks for
        // a sponsor.
        if(this.getWidgetConfig().getActivityStream() != null &&
                this.getWidgetConfig().getActivityStream().isSponsorDisplayed()) {
            ((ActivitystreamActivity) getActivity()).showAdvert();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_stream_main, container, false);
        flipper = (ViewFlipper) v.findViewById(R.id.flipper);

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Switches back to the loading child on every restart, not just the first load.
        flipper.setDisplayedChild(0);

        final VisitorGsonModel visitorRecord = VisitorLoginManager.getVisitorRecord(getActivity());
        authorVisitorId = -1L;
        if(visitorRecord!= null){
            authorVisitorId = visitorRecord.getId();
        }

        return new ActivityStreamLoader(getActivity(),
                getDataStore(getActivity()).getDB(),
                -1L,
                authorVisitorId,
                mDisplayMode);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // swapCursor leaves the old cursor open, because on reset the loader still owns it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        flipper.setDisplayedChild(1);
        // changeCursor replaces the adapter's cursor and closes the one it held before.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onClickCard(final long cursorPosition) {
        ((ActivitystreamActivity)getActivity()).openDetailsActivity(cursorPosition);
    }

    @Override
    public void onClickAuthor(final int cursorPosition) {
        ((ActivitystreamActivity)getActivity()).openDetailsActivity(cursorPosition);
    }

    /**
     * Reruns the whole query so the card's favourite state is read from the database again.
     */
    @Override
    public void onClickFavourite(final boolean currentState, final long id) {
        reloadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This cast needs the inflated layout root to be a ViewGroup, because the pull-to-refresh
        // layout is inserted into it.
        final ViewGroup viewGroup = (ViewGroup) view;

        mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());
        mPullToRefreshLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.light_gray));

        ActionBarPullToRefresh.from(getActivity())

        // We need to insert the PullToRefreshLayout into the Fragment's ViewGroup
        .insertLayoutInto(viewGroup)
        // We need to mark the ListView and it's Empty View as pullable
        // This is because they are not direct children of the ViewGroup
        .theseChildrenArePullable(getListView(), getListView().getEmptyView())
        .listener(this)

        // We can now complete the setup as desired
        .setup(mPullToRefreshLayout);

        // setting OnHeaderListener to reflect PullToRefresh events in Logcat
        mPullToRefreshLayout.setHeaderViewListener(this);

        // Customising empty view
        final TextView tv = new TextView(getActivity());
        ((ViewGroup)getListView().getParent()).addView(tv);
        // The TextView was just added to the ListView's parent so it can serve as the empty view.
        // The padding values are in pixels.
        tv.setText("It's empty!");
        tv.setPadding(15, 0, 15, 0);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        tv.setLayoutParams(params);

        // setDisplayMode later casts the empty view to TextView, so this view must stay a
        // TextView.
        getListView().setEmptyView(tv);

    }

    @Override
    public void reloadData() {
        // restartLoader drops the current loader and calls onCreateLoader again, which picks up
        // the current mode and visitor id.
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public void onResume() {
        // Reloading on each resume means changes made on other screens show up when the user comes
        // back.
        getLoaderManager().restartLoader(0, getArguments(), this);
        super.onResume();
    }

    @Override
    public void onShare(final long id) {
        // The app's namespace from the activity config becomes the appid in the shared link.
        final long namespace = ((ActivitystreamActivity)getActivity()).getConfig().getNamespace();

        Log.debug("^ ACTIVITYSTREAMLISTFRAGMENT onShare: " + id);

        // For example, id 42 and namespace 7 give the server address followed by
        // "/genieintents;appid=7;action=view;entitynamespace=activitystreamposts;entityId=42".
        final String shareString = String.format("%s/genieintents;appid=%s;action=view;entitynamespace=activitystreamposts;entityId=%s",
                NetworkBase.getRestServer(getActivity()),
                Long.toString(namespace),
                Long.toString(id));

        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.share)));
    }

    @Override
    public void onStateChanged(final View v, final int state) {
        Log.info("^ ACTIVITYSTREAMLISTFRAGMENT onStateChanged");
    }

    @Override
    public void onRefreshStarted(final View view) {
        ((ActivitystreamActivity)getActivity()).switchToOnline();
        // The refresh indicator is cleared right after asking the activity to go online. It does
        // not wait for any data to come back.
        mPullToRefreshLayout.setRefreshComplete();
    }

    /**
     * This method calls getListView, so it needs the view to exist already. Modes other than FAV
     * and MINE leave the empty text as it was.
     */
    public void setDisplayMode(final ActivitystreamActivity.DISPLAY_MODES displayMode){
        mDisplayMode = displayMode;
        if(mDisplayMode == ActivitystreamActivity.DISPLAY_MODES.FAV){
            ((TextView)getListView().getEmptyView()).setText(getString(R.string.message_you_have_not_added_any_fav_activity_stream_posts));
        } else if(mDisplayMode == ActivitystreamActivity.DISPLAY_MODES.MINE){
            ((TextView)getListView().getEmptyView()).setText(getString(R.string.message_you_have_not_created_any_activity_stream_posts));
        }
        // Restarts the loader only while the fragment is attached. Otherwise the new mode is used
        // on the next resume.
        if(isAdded()){
            getLoaderManager().restartLoader(0, getArguments(), this);
        }
    }
}
