/*
 * Lists exhibitors through an ExhibitorLoader. Filters come from intent extras, are packed into a
 * loader bundle by generateLoaderBundle and read back by key in onCreateLoader. Changes to the
 * filter text restart the loader, and finished cursors are swapped into the list adapter. A tap
 * does one of three things: it opens the map at the exhibitor's location, returns the chosen
 * exhibitor as the activity result when a route result was requested, or navigates to the
 * exhibitor's details.
 */
package com.allerio.android.activities.exhibitors;

import android.content.Intent;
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
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.asynctasks.OpenMapLocationTask;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.loaders.ExhibitorLoader;
import com.ixnelio.common.db.model.Map;

public class ExhibitorListActivity extends GenieEntityListActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>{
	
	private static final Noun.NounKey NOUN_KEY = Noun.NounKey.EXHIBITORS;	
	
	
	public static final String FILTER_FEATURED_EXTRA = "is_featured";
    public static final String FILTER_FAVORITE_EXTRA = "is_favorite";
    public static final String REQUEST_SEARCH_EXTRA = "request_search";
    public static final String ROUTE_RESULT_EXTRA = "route_result";
    
    // selecting an item opens the map at the related location
    public static final String OPEN_MAPPING_ON_ITEM_CLICK = "open_mapping_on_item_click";
    
    public static final String DISPLAY_EXPANDED_LOCATION = "expanded_location";

	public static final String HIDE_EXHIBITORS_WITHOUT_LOCATIONS = "extra_hide_exhibitors_without_locations";
   
	private boolean searchRequested = false;
	/**
	 * -1 means normal browsing. Any value of 0 or more makes an item tap return the chosen
	 * exhibitor to the caller and finish.
	 */
	private int routeResult = -1;
	private boolean openMappingDetails = false;
	private boolean mDisplayExpandedLocation = false;
    private boolean isFeatured = false;
    private boolean isFavorite = false;
	private boolean mHideExhibitorsWithNoLocations = false;

	private SimpleCursorAdapter mAdapter = null;
	private ExhibitorLoader mLoader = null;

	@Override
	protected Bundle generateLoaderBundle(String newFilter) {
		// These keys must match the ones onCreateLoader reads; a mismatch would silently fall back
		// to the default values.
		Bundle args = new Bundle();
		args.putString("query_setting_filter_text", newFilter);
		args.putBoolean("query_setting_isfeatured", isFeatured);
		args.putBoolean("query_setting_isfavourite", isFavorite);
		args.putBoolean("query_setting_hide_if_no_location", mHideExhibitorsWithNoLocations);
		args.putBoolean("query_setting_use_expanded_locations", mDisplayExpandedLocation);
		return args;
	}

	@Override
	protected Noun.NounKey getEntityNounKey() {
		return NOUN_KEY;
	}
	
	@Override
	protected boolean isFavouriteList() {
		return isFavorite;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(UIUtils.getAppropriateLayout(UIUtils.Layout.ENTITY_LIST, this));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    isFeatured = extras.getBoolean(FILTER_FEATURED_EXTRA, false);
		    isFavorite = extras.getBoolean(FILTER_FAVORITE_EXTRA, false);
		    searchRequested = extras.getBoolean(REQUEST_SEARCH_EXTRA, false);
			mHideExhibitorsWithNoLocations = extras.getBoolean(HIDE_EXHIBITORS_WITHOUT_LOCATIONS, false);
		    routeResult = extras.getInt(ROUTE_RESULT_EXTRA, -1); 
		    openMappingDetails = extras.getBoolean(OPEN_MAPPING_ON_ITEM_CLICK, false); 
		    mDisplayExpandedLocation = extras.getBoolean(DISPLAY_EXPANDED_LOCATION, false);
		}
		
		getActionbar().showAction(GenieActionbar.ACTION.SEARCH, true);
		
		initCommonListElements();

		// Favourite lists take their common UI settings from the my-favourites widget config
		// rather than the exhibitors one.
		if(isFavorite)
			setupCommonUi(getWidgetConfig().getMyFavouriteExhibitors());
		else
			setupCommonUi(getWidgetConfig().getExhibitors());

		// The advert stays visible only for favourite lists or route-result picks.
		if(!isFavorite && routeResult < 0) {
			hideAdvert();
		}

        // The adapter starts without a cursor; onLoadFinished supplies one.
        mAdapter = AdapterManager.getExhibitorListAdapter(this, getConfig(), null, mDisplayExpandedLocation);
        
		getListView().setAdapter(mAdapter);
		getListView().setFastScrollEnabled(true);
		getListView().setOnItemClickListener(this);
		getListView().setEmptyView(getEmptyView());
		// The first load runs with a null filter text, which means no text filter.
		getSupportLoaderManager().initLoader(getLoaderId(), generateLoaderBundle(null), this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The indicator and loading text stay up until onLoadFinished hides the indicator.
		showIndicator(true);
		setupEmptyViewTextOnly(getString(R.string.loading_format, getConfig().getNoun(NOUN_KEY, Noun.NounType.PLURAL)));
		mLoader = new ExhibitorLoader(this, getDatabase(), args.getString("query_setting_filter_text"), args.getBoolean("query_setting_use_expanded_locations", false),
		        args.getBoolean("query_setting_isfeatured", false), args.getBoolean("query_setting_isfavourite", false), args.getBoolean("query_setting_hide_if_no_location", false));
		return mLoader;
	}
	
	@Override
	protected void onFilterTextChanged(CharSequence newFilter) {

		// Trims the text before it goes into the bundle; a null filter stays null.
		String filter = newFilter == null ? null : newFilter.toString().trim();
		try {
			// Any failure to scroll to the top is ignored, so the loader restart still happens.
			getListView().setSelection(0);
		} catch(Exception e) {}
		getSupportLoaderManager().restartLoader(getLoaderId(), generateLoaderBundle(filter), this);
	}
	
	// Handles route back to Mapping
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


		Cursor c = mAdapter.getCursor();
		
		if(c==null)
			return;
		// The adapter's cursor rests on whichever row was bound last, so it is moved to the tapped one.
		c.moveToPosition(position);
		
		if (openMappingDetails) {
			// Check if we have mapping data before going forward
			final Cursor maps = getDatabase().getMaps().getMaps(Map.MAP_TYPE_INTERACTIVE);
			final boolean hasMaps = maps.getCount() > 0;
			close(maps);
			if (hasMaps) {
				// Click on exhibitor is click on hotspot
				AsyncTaskUtils.execute(new OpenMapLocationTask(this, c.getString(c.getColumnIndexOrThrow("locations"))));
			}
		} else if (routeResult >= 0) {
			// Hands the exhibitor id, location and name back under "ex_id", "entity_location" and
			// "ex_name", then closes the list.
			Intent data = new Intent();
			Bundle args = new Bundle();
			args.putLong("ex_id", c.getLong(c.getColumnIndexOrThrow("id")));
			args.putString("entity_location", c.getString(c.getColumnIndexOrThrow("locations")));
			args.putString("ex_name", c.getString(c.getColumnIndexOrThrow("name")));
			data.putExtras(args);
			this.setResult(RESULT_OK, data);
			this.finish();
		} else {
			Navigation.onEntityItemClick(this, parent, view, position, id);
		}
	}

	@Override
	protected void onLiveSyncCompleted() {
		// A live sync marks the loader's content as changed so it reloads; nothing happens if no
		// loader exists yet.
		Loader<?> loader = getSupportLoaderManager().getLoader(getLoaderId());
		if(loader != null)
			loader.onContentChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the old cursor so the adapter no longer holds a reference to it.
		mAdapter.changeCursor(null);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		showIndicator(false);
		// The empty view text changes only for zero rows: favourites get a prompt to add some, and
		// other lists get a no-data message.
		if(data.getCount() == 0) {
			if(isFavorite)
				setupEmptyViewForNoFavs(R.string.message_you_have_not_added_any_favourites);
			else
				setupEmptyViewTextOnly(R.string.no_data);
		}
		mAdapter.changeCursor(data);
	}
	
	@Override
	protected void onResume() {
		// Forces a reload on every resume. A search requested by extra reopens on each resume
		// until onSearchClick clears the flag.
		getSupportLoaderManager().getLoader(getLoaderId()).onContentChanged();
		if(searchRequested) {
			onSearchRequested();
		}
		super.onResume();
	}
	
	@Override
	public void onSearchClick(View v) {
		searchRequested = false;
		onSearchRequested();
	}
	
	@Override
	public boolean onSearchRequested() {
		Bundle searchData = new Bundle();
		searchData.putInt("search_target", 1);
		// Opens the search UI with no initial query and local, not global, search, passing
		// searchData along.
		startSearch(null, false, searchData, false);
		return true;
	}
}
