/*
 * Shows a list of exhibitors, POIs, products or speakers, or search results for one entity type,
 * loaded from the database through a cursor loader. The static factories put the entity type,
 * query flags and, for searches only, a loader type into the arguments. onActivityCreated builds
 * the adapter from those arguments and registers a live sync receiver, and onResume restarts the
 * loader with the same arguments so that onCreateLoader can pick the full list or search loader.
 * onLoadFinished hands the cursor to the adapter, sets up the empty view, shows a result count
 * toast for searches and clears the running flag set in onResume.
 */
package com.allerio.android.fragments.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.commonsware.cwac.loaderex.acl.AbstractCursorLoader;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.adapters.entity.AdapterManager;
import com.allerio.android.fragments.base.GenieBaseListFragment;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.intents.Navigation;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.QuerySettings;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.loaders.GenericEntitySearchListLoader;
import com.ixnelio.android.db.loaders.GenericFullEntityListLoader;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;

public class GenericEntityListFragment extends GenieBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, QuerySettings {

	/**
	 * Argument keys shared by the factories, onCreateLoader and onLoadFinished.
	 */
	private static final String ENTITY_TYPE = "EXTRA_ENTITY_TYPE";
	private static final String LOADER_TYPE = "EXTRA_LOADER_TYPE";
	
	/**
	 * Loader types read with LOADER_TYPE_SIMPLE_LIST as the default. Only newSearchResultsInstance
	 * stores LOADER_TYPE, so every other factory gets the full list loader.
	 */
	private static final int LOADER_TYPE_SIMPLE_LIST = 0;
	private static final int LOADER_TYPE_SEARCH = 1;

	private SimpleCursorAdapter mAdapter;

	/**
	 * Read from the arguments in onActivityCreated; it decides whether the refresh action is shown
	 * and which empty message appears.
	 */
	private boolean isFav;
	/**
	 * Taken from the hosting activity's intent extra; null when that extra is absent.
	 */
	private GenieWidget mAssociatedNonMyEventWidget;
	/**
	 * Set only when an associated widget other than NONE exists; while it is null the try now
	 * button stays hidden and its click does nothing.
	 */
	private GenieMobileModule mCorrespondingModule;
	private Button mTryNowButton;
	private View emptyView;

	/**
	 * Receiver to trigger LLS Live Sync
	 */
	private final BroadcastReceiver mLssReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver stays registered until onDestroy, so a broadcast can arrive while the
			// fragment is detached; the reload is skipped then.
			if (isAdded()) {
				String action = intent.getAction();
				if (action.equals("com.allerio.android.LIVE_SYNC_COMPLETED")) {
					onLiveSyncCompleted();
				}
			}
		}
	};

	/**
	 * The whole bundle is later passed to both the adapter and the loader, so these query_setting
	 * flags travel with it.
	 */
	public static GenericEntityListFragment newExhibitorListInstance(boolean isFavouritesList, boolean isFeaturedList,
																	 boolean isHideNoLocation, boolean isDisplayExpandedLocation) {
		GenericEntityListFragment frag = new GenericEntityListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ENTITY_TYPE, GenieEntity.EXHIBITOR);
		bundle.putBoolean("query_setting_isfavourite", isFavouritesList);
		bundle.putBoolean("query_setting_isfeatured", isFeaturedList);
		bundle.putBoolean("query_setting_hide_if_no_location", isHideNoLocation);
		bundle.putBoolean("query_setting_use_expanded_locations", isDisplayExpandedLocation);
		frag.setArguments(bundle);
		return frag;
	}

	public static GenericEntityListFragment newPoiListInstance(ArrayList<String> filterList, boolean isFavouritesList) {
		GenericEntityListFragment frag = new GenericEntityListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ENTITY_TYPE, GenieEntity.POI);
		bundle.putBoolean("query_setting_isfavourite", isFavouritesList);
		bundle.putStringArrayList("query_setting_filter_list", filterList);
		frag.setArguments(bundle);
		return frag;
	}

	public static GenericEntityListFragment newProductListInstance(ArrayList<String> filterList, boolean isFavouritesList) {
		GenericEntityListFragment frag = new GenericEntityListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ENTITY_TYPE, GenieEntity.PRODUCT);
		bundle.putBoolean("query_setting_isfavourite", isFavouritesList);
		bundle.putStringArrayList("query_setting_filter_list", filterList);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * The only factory that sets LOADER_TYPE; it stores no favourite flag, so isFav is false and
	 * an empty result shows the no data message.
	 */
	public static GenericEntityListFragment newSearchResultsInstance(GenieEntity entity, String searchText, String suppliedTags) {
		GenericEntityListFragment frag = new GenericEntityListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(LOADER_TYPE, LOADER_TYPE_SEARCH);
		bundle.putSerializable(ENTITY_TYPE, entity);
		bundle.putString("EXTRA_SEARCH_TEXT", searchText);
		bundle.putString("EXTRA_SEARCH_TAG_TREE", suppliedTags);
		frag.setArguments(bundle);

		return frag;
	}

	public static GenericEntityListFragment newSpeakerListInstance(ArrayList<String> filterList, boolean isFavouritesList) {
		GenericEntityListFragment frag = new GenericEntityListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ENTITY_TYPE, GenieEntity.SPEAKER);
		bundle.putBoolean("query_setting_isfavourite", isFavouritesList);
		bundle.putStringArrayList("query_setting_filter_list", filterList);
		frag.setArguments(bundle);
		return frag;
	}

	private GenieEntity getEntityType() {
		// Throws a NullPointerException when no arguments were set, so instances must come from
		// the factories.
		return (GenieEntity) getArguments().getSerializable(ENTITY_TYPE);
	}

	private boolean hasAssociatedNonMyEventWidget() {
		return mAssociatedNonMyEventWidget != null && mAssociatedNonMyEventWidget != GenieWidget.NONE;
	}

	/* Life-cycle methods */

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);

		// The adapter starts with a null cursor; rows arrive only when onLoadFinished supplies
		// one.
		mAdapter = AdapterManager.getAdapter(getActivity(), getEntityType(), getConfig(), null, getArguments());
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setFastScrollEnabled(true);

		isFav = getArguments().getBoolean("query_setting_isfavourite");

		mAssociatedNonMyEventWidget = (GenieWidget) getActivity().getIntent()
				.getSerializableExtra("associated_non_my_event_widget");

		if (hasAssociatedNonMyEventWidget()) {
			mCorrespondingModule = getWidgetConfig().getModule(getActivity(), mAssociatedNonMyEventWidget);
		}

		// If this is a favourites list, begin showing the 'refresh' button on
		// Action bar
		if (isFav) {
			((GenieBaseActivity) getActivity()).getActionbar().showAction(GenieActionbar.ACTION.REFRESH, true);
		}

		/* LiveSync Service */
		IntentFilter lssFilter = new IntentFilter();
		lssFilter.addAction("com.allerio.android.LIVE_SYNC_COMPLETED");
		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLssReceiver, lssFilter);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// args is the bundle that onResume passes to restartLoader, i.e. the fragment's arguments.
		int type = args.getInt(LOADER_TYPE, LOADER_TYPE_SIMPLE_LIST);

		// An unknown loader type falls through the switch and returns null.
		AbstractCursorLoader loader = null;
		switch (type) {

			case LOADER_TYPE_SIMPLE_LIST: {
				loader = new GenericFullEntityListLoader(getActivity(), getDataStore(getActivity()).getDB(),
						(GenieEntity) args.getSerializable(ENTITY_TYPE), args);
			}
				break;
			case LOADER_TYPE_SEARCH: {
				loader = new GenericEntitySearchListLoader(getActivity(), getDataStore(getActivity()).getDB(),
						(GenieEntity) args.getSerializable(ENTITY_TYPE), args);
			}
				break;
		}

		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Get correct layout depending on whether this is a portrait,
		// landscape or tablet view
		View lytMain = inflater.inflate(UIUtils.getAppropriateLayoutForFragment(getActivity()), null);

		// Kept so onLoadFinished can configure the empty state later.
		emptyView = lytMain.findViewById(android.R.id.empty);
		mTryNowButton = (Button) lytMain.findViewById(R.id.emptyViewButton);
		if (mTryNowButton != null) {
			// Hidden until setupEmptyViewForNoFavs shows it for an empty favourites list.
			mTryNowButton.setVisibility(View.GONE);
			mTryNowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCorrespondingModule != null) {
						((GenieBaseActivity) getActivity()).openWidget(mCorrespondingModule);
					}
				}
			});
		}

		// The icon and message stay hidden until a load returns zero rows.
		lytMain.findViewById(R.id.emptyViewIcon).setVisibility(View.GONE);
		lytMain.findViewById(R.id.emptyViewMessage).setVisibility(View.GONE);

		return lytMain;
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy so the receiver registered in onActivityCreated is removed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLssReceiver);
		super.onDestroy();
	}

	/**
	 * Uses the static method {@link Navigation#onEntityItemClick} to handle what
	 * happens when an item in the list is clicked
	 * 
	 * @param parent
	 *            The adapterView where the click occured
	 * @param view
	 *            The view within the AdapterView that was clicked
	 * @param position
	 *            The position of the view in the adapter
	 * @param id
	 *            The row id of the item that was clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Navigation.onEntityItemClick(getActivity(), parent, view, position, id);
	}

	protected void onLiveSyncCompleted() {
		// Null when stopLoader has destroyed the loader, or before onResume first starts it.
		Loader<?> loader = getLoaderManager().getLoader(getLoaderId());
		if (loader != null) {
			// Marks the loader's content as changed so it reloads, which ends in another
			// onLoadFinished call.
			loader.onContentChanged();
		}
	}

	/**
	 * When the loader is reset set the adapters cursor to null
	 * 
	 * @param loader
	 *            Loader that was reset
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// swapCursor leaves the old cursor open, which fits here because the loader manages the
		// cursor it is releasing.
		mAdapter.swapCursor(null);
	}

	/**
	 * When the loader finishes set the adapters cursor to the loaders cursor,
	 * set up the empty view if there are no rows, show the result count for
	 * searches and set loading off
	 * 
	 * @param loader
	 *            Loader that has finished
	 * @param cursor
	 *            Cursor with the data
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		GenieEntity entity = (GenieEntity) getArguments().getSerializable(ENTITY_TYPE);
		showAdvert(getWidgetConfig().getAppropriateConfig(entity));

		// changeCursor closes the previously held cursor, unlike swapCursor in onLoaderReset.
		mAdapter.changeCursor(cursor);

		// A null cursor or one with rows leaves the empty view as it is.
		if (cursor != null && cursor.getCount() == 0) {

			if (isFav) {
				setupEmptyViewForNoFavs(R.string.message_you_have_not_added_any_favourites, emptyView);
			} else {
				setupEmptyViewTextOnly(R.string.no_data, emptyView);
			}
		}

		final int loaderTypeId = getArguments().getInt(LOADER_TYPE, LOADER_TYPE_SIMPLE_LIST);

		if (loaderTypeId == LOADER_TYPE_SEARCH) {
			if (cursor != null && cursor.getCount() > 0) {
				// The count fills the %s; with 12 rows the toast reads "12 " followed by the
				// search_results text.
				UserNotificationManager.showToast(getActivity(),
						String.format("%s " + getString(R.string.search_results), cursor.getCount()));
			} else {
				UserNotificationManager.showToast(getActivity(), getString(R.string.no_results));
			}
		}
		// Clears the flag set in onResume once the data has been delivered.
		markLoaderAsRunning(false);
	}

	/**
	 * Re-starts the loader to push database changes
	 */
	@Override
	public void onResume() {
		super.onResume();

		markLoaderAsRunning(true);
		// restartLoader throws away any previous loader and queries again, so every resume
		// re-reads the database.
		getLoaderManager().restartLoader(getLoaderId(), getArguments(), this);
	}

	/**
	 * Shows the given message in the empty view and, if a corresponding
	 * module exists, a 'try now' button that opens it
	 */
	protected View setupEmptyViewForNoFavs(int textMessage, View emptyView) {
		// Works on the passed view, which onLoadFinished supplies as the layout's
		// android.R.id.empty view.
		TextView emptyText = (TextView) emptyView.findViewById(R.id.emptyViewMessage);
		emptyText.setVisibility(View.VISIBLE);
		// The message goes through StringUtils.addDrawableSpans before display rather than being
		// set as plain text.
		emptyText.setText(StringUtils.addDrawableSpans(getActivity(), getString(textMessage)));
		emptyView.findViewById(R.id.emptyViewIcon).setVisibility(View.GONE);

		// The button is shown only when both a target module and the button exist; otherwise it is
		// hidden.
		if (mCorrespondingModule != null && mTryNowButton != null) {
			mTryNowButton.setText(R.string.button_try_now);
			mTryNowButton.setVisibility(View.VISIBLE);
		} else if (mTryNowButton != null) {
			mTryNowButton.setVisibility(View.GONE);
		}
		
		return emptyView;
	}

	/**
	 * Displays only the empty view with plain text message.  
	 */
	protected void setupEmptyViewTextOnly(int textMessage, View emptyView) {
		// Resolves the string resource and delegates to the String overload.
		setupEmptyViewTextOnly(getString(textMessage), emptyView);
	}
	
	/**
	 * Displays only the empty view with plain text message.
	 */
	protected void setupEmptyViewTextOnly(String text, View emptyView) {
		// Hides the try now button, so the text-only state never offers it, and shows both icon
		// and message.
		emptyView.findViewById(R.id.emptyViewButton).setVisibility(View.GONE);
		emptyView.findViewById(R.id.emptyViewIcon).setVisibility(View.VISIBLE);
		emptyView.findViewById(R.id.emptyViewMessage).setVisibility(View.VISIBLE);
		((TextView) emptyView.findViewById(R.id.emptyViewMessage)).setText(text);
	}

	@Override
	protected void stopLoader() {
		// After this, onLiveSyncCompleted finds no loader and does nothing until onResume restarts
		// one.
		getLoaderManager().destroyLoader(getLoaderId());
	}

}
