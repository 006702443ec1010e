/*
 * Turns a search intent into loader arguments, runs EntitySearchLoader over the chosen entity
 * types, and merges its per-entity results into one list adapter. Both onCreate and onNewIntent go
 * through handleIntent, which restarts loader 0, so each new query replaces the previous search.
 * The empty view also serves as a status line: it reads "searching" while the loader runs and "no
 * results" once it finishes.
 */
package com.allerio.android.activities.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.loaders.EntitySearchLoader;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The searchable screen. Searches the entities named by the search_target of the app data
 * (1 exhibitors, 3 sessions, 9 notes; any other value or none: all searchable lists) and lists the
 * matches; a row opens its details.
 */
public class SearchActivity extends GenieBaseActivity implements LoaderManager.LoaderCallbacks<Map<GenieEntity, List<GenericEntityWrapper>>>,
        AdapterView.OnItemClickListener {
    /**
     * Passed to EntitySearchLoader as its result limit.
     */
    private static final int RESULT_LIMIT = 50;
    /**
     * This array is both the full search set and the order in which onLoadFinished lists results.
     */
    private static final GenieEntity[] ALL = {GenieEntity.EXHIBITOR, GenieEntity.SESSION, GenieEntity.SPEAKER,
            GenieEntity.PRODUCT, GenieEntity.POI, GenieEntity.DOWNLOADABLE, GenieEntity.NOTE};
    private static final String ARG_QUERY = "query";
    private static final String ARG_TARGET = "search_target";

    private ListView mList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mList = (ListView) findViewById(android.R.id.list);
        mList.setEmptyView(findViewById(android.R.id.empty));
        mList.setOnItemClickListener(this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return the newest query.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        final String query = intent.getStringExtra(SearchManager.QUERY);
        // With no query, the system search UI opens instead of a search.
        if (query == null) {
            onSearchRequested();
            return;
        }
        final Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        final Bundle args = new Bundle();
        // The trimmed query is used for both the search and the title.
        args.putString(ARG_QUERY, query.trim());
        // Missing app data or a missing key gives target 0, which getEntities maps to the full
        // set.
        args.putInt(ARG_TARGET, (appData == null) ? 0 : appData.getInt(ARG_TARGET, 0));
        getActionbarCommon().setTitle(query.trim());
        ((TextView) findViewById(android.R.id.empty)).setText(R.string.adapters_searching);
        // restartLoader replaces any earlier search on loader 0, and forceLoad starts the new one
        // straight away.
        getSupportLoaderManager().restartLoader(0, args, this).forceLoad();
    }

    /**
     * Maps a target code to entity types. For example, 3 gives sessions only, and 5 falls through
     * to the default full set.
     */
    private static GenieEntity[] getEntities(final int target) {
        switch (target) {
        case 1:
            return new GenieEntity[] {GenieEntity.EXHIBITOR};
        case 3:
            return new GenieEntity[] {GenieEntity.SESSION};
        case 9:
            return new GenieEntity[] {GenieEntity.NOTE};
        default:
            return ALL;
        }
    }

    @Override
    public Loader<Map<GenieEntity, List<GenericEntityWrapper>>> onCreateLoader(final int id, final Bundle args) {
        // The entity types and the query come only from the args bundle built in handleIntent.
        return new EntitySearchLoader(this, getDatabase(), getEntities(args.getInt(ARG_TARGET)), args.getString(ARG_QUERY), RESULT_LIMIT);
    }

    /**
     * Results are listed in the order of the searched entities.
     */
    @Override
    public void onLoadFinished(final Loader<Map<GenieEntity, List<GenericEntityWrapper>>> loader,
            final Map<GenieEntity, List<GenericEntityWrapper>> result) {
        final List<GenericEntityWrapper> rows = new ArrayList<GenericEntityWrapper>();
        // The loop walks ALL rather than the searched entities, so results are grouped in ALL's
        // order. Entities without a list are skipped, and a null result gives an empty list.
        for (final GenieEntity entity : ALL) {
            if (result != null && result.get(entity) != null) {
                rows.addAll(result.get(entity));
            }
        }
        // A new adapter is set for each load. After that the empty view reads "no results", and it
        // is shown only when rows is empty.
        mList.setAdapter(AdapterManager.getAdapter(this, getConfig(), rows));
        ((TextView) findViewById(android.R.id.empty)).setText(R.string.no_results);
    }

    @Override
    public void onLoaderReset(final Loader<Map<GenieEntity, List<GenericEntityWrapper>>> loader) {
        // Clears the list when the loader's data is reset.
        mList.setAdapter(null);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Opening the details is left to Navigation, which receives the clicked row's position and
        // id.
        Navigation.onEntityItemClick(this, parent, view, position, id);
    }
}
