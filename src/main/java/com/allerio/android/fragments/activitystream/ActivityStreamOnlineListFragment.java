/*
 * Shows a paged list of activity-stream posts from the server as cards, with a filter for all
 * posts, favourites or the visitor's own posts. Three lists share the same post objects:
 * postsArray holds every loaded post, and favPostsArray and myPostsArray hold the favourites and
 * the visitor's own posts from it. The first page is loaded by GetNewPostsArrayAsyncTask, on start
 * and on pull-to-refresh. Later pages come from the EndlessAdapter's cacheInBackground and
 * appendCachedData, which advance the shared offset. SetFavouriteAsyncTask toggles a favourite on
 * the server and in the database, then updates the lists. The view setup in onViewCreated must run
 * before onActivityCreated starts the first sync, which uses the pull-to-refresh layout, the empty
 * view and the visitor id.
 */
package com.allerio.android.fragments.activitystream;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamAdapterCallback;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.adapters.newsandsocial.CardArrayAdapter;
import com.allerio.android.fragments.base.GenieBaseListFragment;
import com.allerio.android.ui.RefreshableListView;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.net.container.gson.entities.VisitorGsonModel;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.net.providers.NetworkDownloader;
import com.ixnelio.android.net.providers.NetworkUtils;
import com.ixnelio.android.platform.json.GenieJsonObject;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.lss.LiveSyncServiceStaticMethods;
import com.ixnelio.common.db.model.Activitystreampost;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.HeaderViewListener;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Displays the activity stream posts fetched from the server
 */
public class ActivityStreamOnlineListFragment extends GenieBaseListFragment implements ActivityStreamAdapterCallback, RefreshableListView.onListRefreshListener, RefreshableListView.onListLoadMoreListener, OnRefreshListener, HeaderViewListener {

	public static final String TAG = "ActivityStreamListFragment";

	/**
	 * Every post loaded so far, in load order; the card adapter shows it in ALL mode.
	 */
	private ArrayList<Activitystreampost> postsArray;
	/**
	 * Loaded posts whose isFav() is true; it holds the same objects as postsArray, not copies.
	 */
	private ArrayList<Activitystreampost> favPostsArray;
	/**
	 * Loaded posts whose author id matches authorVisitorId; it stays empty while that id is -1.
	 */
	private ArrayList<Activitystreampost> myPostsArray;
	/**
	 * Favourites data from the last network favourites fetch; it is reused to mark favourites on
	 * later pages without asking the server again.
	 */
	private JSONArray favPostsJSONArray;
	private CardArrayAdapter mAdapter;
	private NetworkDownloader mDownloader;
	/**
	 * Page size for ALL mode; the filtered modes ask for twenty times as many posts per page.
	 */
	private final static int JSON_REQUEST_LIMIT = 20;
	/**
	 * Number of posts already taken from the server, and so the start of the next page request.
	 * startPullToRefreshLiveSync resets it to 0, appendCachedData adds each page's size, and a
	 * finished first page sets it to postsArray.size().
	 */
	private int offset = 0;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ViewFlipper flipper;

	/**
	 * -1 means no visitor record has been found, and then no post is counted as the visitor's own.
	 */
	private long authorVisitorId = -1;

	private EndlessAdapter endlessAdapter;

	/**
	 * Chooses the list the card adapter shows, and the page size and empty message that
	 * cacheInBackground uses.
	 */
	private ActivitystreamActivity.DISPLAY_MODES mode;

	/**
	 * Created lazily on first use; synchronized because the background tasks and the endless
	 * adapter call it from worker threads.
	 */
	public synchronized NetworkDownloader getDownloader() {
		if (mDownloader == null) {
			mDownloader = new NetworkDownloader(getActivity());
		}
		return mDownloader;
	}

	@Override
	public void LoadMore(RefreshableListView view) {

	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The lists must exist before the adapter is built and before startPullToRefreshLiveSync
		// clears them below.
		postsArray = new ArrayList<Activitystreampost>();
		favPostsArray = new ArrayList<Activitystreampost>();
		myPostsArray = new ArrayList<Activitystreampost>();

		mode = ActivitystreamActivity.DISPLAY_MODES.ALL;

		// Card Adapter
		mAdapter = new CardArrayAdapter(getActivity(), -1, -1, postsArray, this);

		// Endless adapter
		endlessAdapter = new EndlessAdapter (mAdapter){

			// Hands the page fetched by cacheInBackground to appendCachedData.
			ArrayList<Activitystreampost> newPosts = null;
			// Never reassigned, so appended pages are always requested and persisted without
			// deleting other stored posts.
			boolean deleteOthers = false;

			@Override
			protected boolean cacheInBackground() {
				// Example: in ALL mode 20 posts are asked for at the current offset, and in FAV or
				// MINE mode 400, so a filtered list still gets matches from one page.
				int jsonLimit = JSON_REQUEST_LIMIT;
				if (mode != ActivitystreamActivity.DISPLAY_MODES.ALL) {
					// if we are filtering, load a bigger request
					jsonLimit = JSON_REQUEST_LIMIT * 20;
				}
				newPosts = LiveSyncServiceStaticMethods.parsePostsFromJSON(LiveSyncServiceStaticMethods.doActivityStreamPostSync(getActivity(), getDownloader(), jsonLimit, offset, deleteOthers));
				// Favourites are marked from the cached favourites data. If none is cached while
				// in FAV mode, there can be nothing to show, so loading stops with the favourites
				// message.
				if(favPostsJSONArray != null && favPostsJSONArray.length() > 0){
					newPosts = LiveSyncServiceStaticMethods.getActivityStreamFavouritesFromJSON(newPosts, favPostsJSONArray);
				}else if(mode == ActivitystreamActivity.DISPLAY_MODES.FAV){
					setEmptyText(R.string.message_you_have_not_added_any_fav_activity_stream_posts);
					return false;
				}
				if ( (newPosts !=null ) && (newPosts.size()!=0)){	
					// A failed persist is only printed, so the page is still shown even when it is
					// not stored.
					try{							
						LiveSyncServiceStaticMethods.persistActivityStreamPosts(GenieActivityStaticMethods.getDataStore(getActivity()).getDB().getWritableDatabase(), getActivity(), newPosts, false);
					} catch (Exception e){
						e.printStackTrace();
					}
					Log.info("^ ActivityStreamOnlineListFragment cacheInBackground true");
					return true;
				} else {
					Log.info("^ ActivityStreamOnlineListFragment cacheInBackground false no posts");
					if (mode == ActivitystreamActivity.DISPLAY_MODES.FAV) {
						setEmptyText(R.string.message_you_have_not_added_any_fav_activity_stream_posts);
					} else if (mode == ActivitystreamActivity.DISPLAY_MODES.MINE) {
						setEmptyText(R.string.message_you_have_not_created_any_activity_stream_posts);
						return false;
					} else {
						setEmptyText(R.string.no_data);					
					}
					return false;
				}
			}


			@Override
			protected void appendCachedData() {

				// Runs on the main thread after cacheInBackground returned true, so the lists are
				// changed only on that thread.
				ActivityStreamOnlineListFragment.this.postsArray.addAll(newPosts);

				//add favs and own posts to their lists
				for(Activitystreampost newPost : newPosts){
					if(newPost.isFav()) {
						favPostsArray.add(newPost);
					}
					// Without a known visitor id, no post is added to the MINE list.
					if(authorVisitorId != -1 && newPost.getAuthorId()==authorVisitorId) {
						myPostsArray.add(newPost);
					}
				}

				mAdapter.notifyDataSetChanged();

				// Example: with offset 20 and a page of 20 posts, the next request starts at 40.
				offset += newPosts.size();


			}


			/**
			 * Getting the view that is shown while the list 
			 * requires new data
			 */
			@Override
			protected View getPendingView(ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				// Row shown at the end of the list while the next page loads.
				View row = inflater.inflate(R.layout.list_item_endless, null);

				return (row);

			}

		};



		// The list is given the endless wrapper, not mAdapter, so the pending row and paging work.
		getListView().setAdapter(endlessAdapter);

		getListView().setFastScrollEnabled(true);
		// The advert is shown only when the widget config has activity-stream settings with the
		// sponsor turned on.
		if(getWidgetConfig().getActivityStream()!=null && getWidgetConfig().getActivityStream().isSponsorDisplayed()){
			((ActivitystreamActivity)getActivity()).showAdvert();
		}

		// The first load flips to child 0 of the flipper until the posts arrive.
		startPullToRefreshLiveSync(true);

	}
	/**
	 * Called when clicking the author in the adapter
	 *
	 * @param cursorPosition
	 */
	@Override
	public void onClickAuthor(int cursorPosition) {
		// Open details from position in the array
		((ActivitystreamActivity)getActivity()).openDetailsActivity(cursorPosition);
	}
	/**
	 * Called when clicking a card in the adapter
	 *
	 * @param cursorPosition
	 */
	@Override
	public void onClickCard(long cursorPosition) {
		// Open card details from position in the array
		((ActivitystreamActivity)getActivity()).openDetailsActivity(cursorPosition);
	}

	/**
	 * Called when clicking the favourite button
	 *
	 * @param currentState
	 */
	@Override
	public void onClickFavourite(boolean currentState, long id) {

		// Only the first post with a matching id is handled; if the id is not in postsArray,
		// nothing happens.
		for (Activitystreampost post : postsArray) {
			if (post.getId() == id) {
				if (!VisitorLoginManager.isVisitorAuthenticated(getActivity())) {
					// If not authenticated, sorry, please login
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("is_home", false);
					startActivityForResult(intent, GenieActivityStaticMethods.REQUEST_CODE_LOGIN);
				} else {
					// The request asks for the opposite of the card's current state, under the
					// app's namespace.
					AsyncTaskUtils.execute(new SetFavouriteAsyncTask(),  new LiveSyncServiceStaticMethods.FavPostsRequestJSONParams(!currentState, post, ((GenieBaseActivity)getActivity()).getConfig().getNamespace()));
				}
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_stream_main,
				container, false);
		// Child 0 is shown while the first page loads and child 1 once it has arrived.
		flipper = (ViewFlipper)rootView.findViewById(R.id.flipper);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Used when initial LSS fails
	 */
	private void onInitialLiveSyncFail() {
		// Each failure while a connection exists starts another full reload with the spinner
		// shown, and each offline failure hands over to the activity's offline mode.
		try {
			// Display error toast, then retry or switch to offline mode
			mPullToRefreshLayout.setRefreshComplete();
			if (NetworkUtils.isConnected(getActivity())) {
				// Error getting data
				UserNotificationManager.showToast(getActivity(), getString(R.string.webview_error_title_we_were_unable_to_access_the_server), UserNotificationManager.ToastType.FAILURE);
				startPullToRefreshLiveSync(true);
			} else {
				// Offline error
				UserNotificationManager.showToast(getActivity(), getString(R.string.webview_error_title_you_are_currently_offline), UserNotificationManager.ToastType.FAILURE);
				((ActivitystreamActivity)getActivity()).switchToOffline();
			}
		} catch (Exception e) {
			// Already detached from the activity
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull keeps the current list on screen and does not flip to the spinner.
		startPullToRefreshLiveSync(false);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onShare(long id) {
		final long namespace = ((ActivitystreamActivity)getActivity()).getConfig().getNamespace();
		Log.debug("^ ACTIVITYSTREAMLISTFRAGMENT onShare: " + id);
		// The shared text is a link on the REST server built from the app namespace and the post
		// id.
		final String shareString = String.format("%s/genieintents;appid=%s;action=view;entitynamespace=activitystreamposts;entityId=%s", NetworkBase.getRestServer(getActivity()), Long.toString(namespace), Long.toString(id)); 

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareString);
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
	}

	@Override
	public void onStateChanged(View refreshView, int state) {
		Log.info("^ ACTIVITYSTREAMLISTFRAGMENT onStateChanged");
	}


	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// We need to create a PullToRefreshLayout manually
		ViewGroup viewGroup = (ViewGroup) view;
		// The refresh layout and its listener must be ready before onActivityCreated starts the
		// first sync, which ends by calling setRefreshComplete on it.
		mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());
		mPullToRefreshLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.light_gray));
		// We can now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(getActivity())
		// We need to insert the PullToRefreshLayout into the Fragment's
		// ViewGroup
		.insertLayoutInto(viewGroup)
		// We need to mark the ListView and its Empty View as pullable
		// This is because they are not direct children of the
		// ViewGroup
		.theseChildrenArePullable(getListView(), getListView().getEmptyView())

		// We can now complete the setup as desired
		.listener(this).setup(mPullToRefreshLayout);

		// Set up the Header Listener
		mPullToRefreshLayout.setHeaderViewListener(this);

		// setEmptyText and setDisplayMode cast the list's empty view to TextView, so it must stay
		// a TextView; the placeholder text is replaced as soon as a message is set.
		TextView emptyView = new TextView(getActivity());
		((ViewGroup)getListView().getParent()).addView(emptyView);
		emptyView.setText("It's empty!");		
		emptyView.setPadding(15, 0, 15, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		emptyView.setLayoutParams(params);
		getListView().setEmptyView(emptyView);

		// Runs before onActivityCreated starts the first sync, so the first page can already fill
		// myPostsArray.
		refreshVisitorId();


	}

	/**
	 * If no visitor record is found, the previous id is kept, which starts at -1.
	 */
	public void refreshVisitorId(){
		VisitorGsonModel visitor = VisitorLoginManager.getVisitorRecord(getActivity());
		if(visitor != null) {
			authorVisitorId = visitor.getId();
		}
		Log.info("^ ActivityStreamOnlineListFragment visitorId: " + authorVisitorId);
	}

	/**
	 * Shows the message on the list's empty view. cacheInBackground runs off the main thread, so
	 * the text is set by a task posted to the view's thread.
	 */
	private void setEmptyText(final int messageId) {
		// The message is looked up on the calling thread, and only the setText is posted to the
		// view.
		final TextView emptyView = (TextView)getListView().getEmptyView();
		final String message = getString(messageId);
		emptyView.post(new Runnable() {
			@Override
			public void run() {
				emptyView.setText(message);
			}
		});
	}

	@Override
	public void Refresh(RefreshableListView view) {

	}

	@Override
	public void reloadData() {
	}

	/**
	 * Change display mode between All posts, Favorites and Mine
	 *
	 * @param newMode
	 */
	public void setDisplayMode(ActivitystreamActivity.DISPLAY_MODES newMode){
		// Choosing the current mode again does nothing. A mode change only points the adapter at
		// another list and does not reload, but later pages use the new mode's page size and empty
		// message.
		if (mode != newMode){
			switch(newMode){
			case ALL:
				mAdapter.updateData(postsArray);
				break;
			case FAV:
				((TextView)getListView().getEmptyView()).setText(getString(R.string.message_you_have_not_added_any_fav_activity_stream_posts));
				mAdapter.updateData(favPostsArray);
				break;
			case MINE:
				((TextView)getListView().getEmptyView()).setText(getString(R.string.message_you_have_not_created_any_activity_stream_posts));
				mAdapter.updateData(myPostsArray);
				break;
			}
			// The wrapper is notified because the list view observes the endless adapter, not the
			// card adapter directly.
			endlessAdapter.notifyDataSetChanged();
			mode=newMode;
		}
	}

	public void startPullToRefreshLiveSync(boolean flipToSpinner) {

		// A full reload starts from offset 0 and empties all three lists at once, so the filters
		// never show posts left over from before.
		offset = 0;
		if (flipToSpinner) {
			flipper.setDisplayedChild(0);
		}

		// Clean the lists first
		postsArray.clear();
		myPostsArray.clear();
		favPostsArray.clear();

		// Notify adapter
		mAdapter.notifyDataSetChanged();

		// Fetch the first page of posts
		AsyncTaskUtils.execute(new GetNewPostsArrayAsyncTask(), new LiveSyncServiceStaticMethods.GetPostsJSONRequestParams(JSON_REQUEST_LIMIT, offset, true));


	}




	/**
	 * AsyncTask to do favourites request in the background
	 *
	 */
	class SetFavouriteAsyncTask extends AsyncTask<LiveSyncServiceStaticMethods.FavPostsRequestJSONParams, Void, Boolean> {

		/**
		 * Kept for onPostExecute, which needs the post and the requested state.
		 */
		LiveSyncServiceStaticMethods.FavPostsRequestJSONParams param;
		@Override
		protected Boolean doInBackground(LiveSyncServiceStaticMethods.FavPostsRequestJSONParams... params) {
			boolean result  = false;
			try {
				param = params[0];
				// result stays false unless the server call succeeds.
				result = LiveSyncServiceStaticMethods.setFavourite(params[0].shouldFav(), params[0].getEntity().getId(), params[0].getNamespace());
				// Persist, with the new state once the server has taken it
				if (result) {
					((GenieJsonObject) params[0].getEntity().getJson()).getRawObject().put("isFavourite", params[0].shouldFav());
				}
				// The entity is written to the database whether or not the server took the change,
				// so on failure the stored favourite state is left as it was.
				params[0].getEntity().doSQLiteUpdates(GenieActivityStaticMethods.getDataStore(getActivity()).getDB().getDatabaseWrapper(), null);
			} catch (IOException e) {
				Log.warn("^ ActivityStreamOnlineListFragment setFavourite failed");
				e.printStackTrace();
			} catch (JSONException e) {
				Log.warn("^ ActivityStreamOnlineListFragment favourite not stored");
			}
			return result;
		}
		@Override
		protected void onCancelled() {
			// A cancelled task shows a failure toast and leaves the lists as they were.
			UserNotificationManager.showToast(getActivity(), getString(R.string.no_data), UserNotificationManager.ToastType.FAILURE);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Activitystreampost favoritedPost = null;
				// The loop has no break, so if a post id appears more than once, the last match is
				// the one updated.
				for (Activitystreampost post : postsArray) {
					if (post.getId() == param.getEntity().getId()) {
						favoritedPost = post;
					}
				}
				if (favoritedPost != null) {
					if (param.shouldFav()) {
						favPostsArray.add(favoritedPost);
					} else {
						favPostsArray.remove(favoritedPost);
					}
					// The post object is shared by all lists, so the card shows the new state
					// whichever list the adapter uses.
					favoritedPost.setFav(param.shouldFav());
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// Connection failed
				UserNotificationManager.showToast(getActivity(), getString(R.string.webview_error_title_you_are_currently_offline), UserNotificationManager.ToastType.FAILURE);
			}
		}

	}

	/**
	 * Pull To Refresh:
	 * AsyncTask to fetch posts in the background
	 *
	 */
	class GetNewPostsArrayAsyncTask extends AsyncTask<LiveSyncServiceStaticMethods.GetPostsJSONRequestParams, Void, ArrayList<Activitystreampost>> {
		@Override
		protected ArrayList<Activitystreampost> doInBackground(LiveSyncServiceStaticMethods.GetPostsJSONRequestParams... params) {
			try {
				// This request always passes true, unlike the paging call, which passes the
				// never-set deleteOthers field.
				JSONArray result = LiveSyncServiceStaticMethods.doActivityStreamPostSync(getActivity(), getDownloader(), params[0].getJsonRequestLimit(), params[0].getJsonOffset(), true);
				if (result != null && result.length() > 0) {
					// Parse
					ArrayList<Activitystreampost> list = LiveSyncServiceStaticMethods.parsePostsFromJSON(result);
					try {
						// Cached favourites data is reused only when the request does not delete
						// other posts on persist; otherwise favourites are fetched again from the
						// network and the cache is replaced.
						if(favPostsJSONArray != null && !params[0].deleteOtherOnPersist()){
							list = LiveSyncServiceStaticMethods.getActivityStreamFavouritesFromJSON(list, favPostsJSONArray);
						}else{
							LiveSyncServiceStaticMethods.GetFavouritesResult favResult = LiveSyncServiceStaticMethods.getActivityStreamFavouritesFromNetwork(list, ((GenieBaseActivity)getActivity()).getConfig().getNamespace());
							if(favResult!=null){
								list = favResult.getPosts();
								favPostsJSONArray = favResult.getfavPostsJSONArray();
							}
						}
					} catch (IOException ioException) {
						Log.warn("^ ActivityStreamOnlineListFragment parsePostsFromJSON null");
						ioException.printStackTrace();
						// A failed favourites fetch makes the whole load fail, and onPostExecute
						// then treats it like a sync failure.
						return null;
					}

					try{							
						LiveSyncServiceStaticMethods.persistActivityStreamPosts(GenieActivityStaticMethods.getDataStore(getActivity()).getDB().getWritableDatabase(), getActivity(), list, params[0].deleteOtherOnPersist());
					} catch (Exception e){
						Log.warn("^ ActivityStreamOnlineListFragment persistActivityStreamPosts failed");
						e.printStackTrace();
						// Unlike paging, a failed persist here fails the whole load.
						return null;
					}
					return list;
				} else {
					// NULL or empty
					Log.warn("^ ActivityStreamOnlineListFragment GetPosts returned null");
					// An empty first page is treated as a failure. Example: the server returns [],
					// the task returns null, and onInitialLiveSyncFail shows a toast and reloads
					// if a connection exists.
					return null;
				}
			} catch (Exception e) {
				Log.err("^ ActivityStreamOnlineListFragment GetPosts returned null");
				e.printStackTrace();
				return null;
			}
		}
		@Override
		protected void onCancelled() {
			onInitialLiveSyncFail();
		}
		@Override
		protected void onPostExecute(ArrayList<Activitystreampost> result) {
			if (result == null) {
				// We failed for some reason, probably server or client not connected to internet
				onInitialLiveSyncFail();
			} else {
				// The lists are cleared again because a page appended while this request ran could
				// have added posts.
				postsArray.clear();
				myPostsArray.clear();
				favPostsArray.clear();
				postsArray.addAll(result);		

				//add favs and own posts to their lists
				for(Activitystreampost resultItem : result) {
					if(resultItem.isFav()) {
						favPostsArray.add(resultItem);
					}
					// Own posts are matched with the visitor id set in onViewCreated.
					if(authorVisitorId != -1 && resultItem.getAuthorId()==authorVisitorId) {
						myPostsArray.add(resultItem);
					}
				}

				// postsArray was just refilled with the first page alone, so the next page starts
				// after it, whatever a page appended while this request ran had added.
				offset = postsArray.size();
				mAdapter.notifyDataSetChanged();
				// Show the list
				flipper.setDisplayedChild(1);
			}
			// Refresh complete!
			mPullToRefreshLayout.setRefreshComplete();
		}
	}

}
