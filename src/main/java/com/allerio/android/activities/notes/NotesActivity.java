/*
 * Lists the user's notes from a NotesLoader, run through the support LoaderManager and bound to
 * the note adapter from AdapterManager. onCreate builds the list and starts the loader.
 * onCreateLoader shows a loading indicator and loading text; onLoadFinished hides the indicator,
 * switches to a no-notes message when the result is empty, and swaps the cursor in. Completion of
 * a live sync and every resume call onContentChanged on the loader, so the list reloads. Taps are
 * handed to Navigation.onEntityItemClick, and search is started with an app-data bundle.
 */
package com.allerio.android.activities.notes;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieEntityListActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.loaders.NotesLoader;
import com.ixnelio.common.db.entityfactory.GenieEntity;

public class NotesActivity extends GenieEntityListActivity implements
        AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {



    public static final String FILTER_FEATURED_EXTRA = "is_featured";
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";

    private static final Noun.NounKey NOUN_KEY = Noun.NounKey.NOTES;

    private SimpleCursorAdapter mAdapter = null;

    private NotesLoader mLoader = null;




    @Override
    protected Bundle generateLoaderBundle(String filter) {
        // Returns null because the notes loader takes no arguments, so the filter text is unused,
        // just as onFilterTextChanged does nothing.
        return null;
    }

    @Override
    protected Noun.NounKey getEntityNounKey() {
        return NOUN_KEY;
    }



    @Override
    protected boolean isFavouriteList() {
        return true; // always the favorite list on the notes activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(UIUtils.getAppropriateLayout(UIUtils.Layout.ENTITY_LIST, NotesActivity.this));

        initCommonListElements();

        setupCommonUi(getWidgetConfig().getMyNotes());

        // The adapter starts without a cursor; rows appear once onLoadFinished supplies one.
        mAdapter = AdapterManager.getAdapter(this, GenieEntity.NOTE, getConfig(), null, null);

        getListView().setAdapter(mAdapter);
        getListView().setFastScrollEnabled(true);

        getListView().setOnItemClickListener(this);

        getListView().setEmptyView(getEmptyView());

        // Passes null args, because the loader built in onCreateLoader ignores them.
        getSupportLoaderManager().initLoader(getLoaderId(), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        showIndicator(true);
        // Until loading finishes, the empty view shows the loading_format string filled with the
        // plural noun configured for NOTES.
        setupEmptyViewTextOnly(getString(R.string.loading_format, getConfig().getNoun(NOUN_KEY, Noun.NounType.PLURAL)));

    	mLoader = new NotesLoader(this, getDatabase(), null, null);

    	return mLoader;
    }

    @Override
    protected void onLiveSyncCompleted() {
        Loader<?> loader = getSupportLoaderManager().getLoader(getLoaderId());

        if (loader != null) {
            // onContentChanged makes the loader reload, and onLoadFinished then rebinds the fresh
            // cursor.
            loader.onContentChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // changeCursor(null) closes the old cursor and empties the list when the loader is reset.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        showIndicator(false);

        // With zero rows, the empty-view text changes from loading to the no-notes message. The
        // empty cursor is still handed to the adapter, so the list falls back to that view.
        if (cursor.getCount() == 0) {
            setupEmptyViewForNoFavs(R.string.message_you_have_not_added_any_notes);
        }

        // changeCursor closes any previously bound cursor before showing the new one.
        mAdapter.changeCursor(cursor);
    }

    @Override
    protected void onFilterTextChanged(CharSequence filtertext) {
        // currently not supported here
    }

    @Override
    public boolean onSearchRequested() {
        // Handle search, targeting notes
        Bundle appDataBundle = new Bundle();
        // This bundle is delivered as app data with the search request, and the value is passed
        // through unchanged.
        appDataBundle.putInt("search_target", 9);
        startSearch(null, false, appDataBundle, false);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Opening the tapped row is delegated to shared navigation code, which receives the list,
        // row view, position and id.
        Navigation.onEntityItemClick(this, l, v, position, id);
    }

    @Override
    protected void onResume() {
        // when resumed force an update to make sure any saved/modified notes get brought to front
        getSupportLoaderManager().getLoader(getLoaderId()).onContentChanged();

        super.onResume();
    }



}
