/*
 * Shows one activity-stream post, whose id comes from the fragment arguments. A loader fetches the
 * post row, and refreshUI fills the header, body, gallery pager and action buttons from the first
 * row of that cursor. The gallery lists the post's pictures first, then its associated entities;
 * startDetails maps a pager position back onto pictures, entities and, beyond those, associated
 * sessions. Favouriting and deleting run as AsyncTasks against the sync service and hand their
 * outcome to the host activity as its result intent. A single global-layout pass sizes a spacer to
 * the parallaxed header, and horizontal flings above the parallaxed content page the gallery.
 */
package com.allerio.android.fragments.activitystream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.GestureListener;
import com.allerio.android.activities.activitystream.activities.ActivityStreamDetailsActivity;
import com.allerio.android.activities.activitystream.activities.FullScreenCarouselActivity;
import com.allerio.android.activities.activitystream.activities.ReportActivityStreamActivity;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.adapters.newsandsocial.GalleryPagerAdapter;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.fragments.base.GenieBaseFragment;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.allerio.android.utils.intents.NavigationIntent;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.loaders.ActivityStreamLoader;
import com.ixnelio.android.net.container.gson.entities.VisitorGsonModel;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.lss.LiveSyncServiceStaticMethods;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Activitystreampost;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.LinePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.alt236.easycursor.sqlcursor.EasySqlCursor;
import uk.co.chrisjenx.paralloid.Parallaxor;

/**
 * Loader 0 is started in onActivityCreated, and the fragment registers itself as a global layout
 * listener in onCreateView; both callbacks are served by this class.
 */
public class ActivityStreamDetailsFragment extends GenieBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Request code for the report screen; onActivityResult finishes the host activity only when
	 * that screen returns RESULT_OK under this code.
	 */
	public static final int REQUEST_CODE_REPORT_POST = 895;
	
	private ViewPager pager;
	private GalleryPagerAdapter galleryAdapter;
	/**
	 * Wrapper over the loaded post row, positioned on its first row. refreshUI sets it and loader
	 * reset clears it; onViewPostOnline and startCarousel read it.
	 */
	private EasySqlCursor mCursor;
	

	/**
	 * Post id from the "DETAIL_ID_EXTRA" argument; it drives the loader query, picture and entity
	 * lookups, favourite, share, report and delete.
	 */
	private Long detailId;
	private TextView tvContentDetails;
	private TextView tvDeletePost;
	private TextView tvAuthor;
	private TextView tvViewPostOnline;
	private TextView tvDate;
	private TextView tvContentTitle;
	
	private ImageButton ibPostTypeThumbnail;
	private ImageButton ibAuthorThumbnail;
	private ImageButton ibEnlargeDetail;
	
	private int postType;

	private FrameLayout flBackground;
	/**
	 * Starts true and refreshUI only ever sets it to false, when the post has neither pictures nor
	 * associated entities.
	 */
	public boolean hasDetails = true;

	private View rootView;
	private View topContent;
	private View spacer;

	private LinePageIndicator pagerIndicator;
	/**
	 * Gallery contents from the database; pager positions 0 to photos.length-1 are pictures, and
	 * the entities follow them.
	 */
	private String[] photos;
	private ArrayList<GenericEntityWrapper> entities;

	private LinearLayout parallaxedContent;

	private ImageView ivFav;
	private ImageView ivShare;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match, so any other result, such as a return from the login screen, is
		// ignored here.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_REPORT_POST)) {
			getActivity().finish();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT onActivityCreated ");
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			// The argument must hold a Long (or nothing), otherwise the cast throws; the same
			// bundle is passed on to the loader.
			detailId = (Long)getArguments().get("DETAIL_ID_EXTRA");
			Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT id: " + detailId);
			getLoaderManager().initLoader(0, getArguments(), this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Required so that onOptionsItemSelected receives the home and tweet items.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_stream_details, container, false);
		parallaxedContent = (LinearLayout) rootView.findViewById(R.id.parallaxedContent);
		tvAuthor = (TextView) rootView.findViewById(R.id.author_header_text);
		tvDeletePost =  (TextView) rootView.findViewById(R.id.delete_post_button);
		tvViewPostOnline =  (TextView) rootView.findViewById(R.id.view_post_online_button);
		tvDate = (TextView) rootView.findViewById(R.id.date_header_text);
		tvContentTitle = (TextView) rootView.findViewById(R.id.content_title);
		tvContentDetails = (TextView) rootView.findViewById(R.id.content_details);
		ibAuthorThumbnail = (ImageButton) rootView.findViewById(R.id.authorThumbnail);
		ibPostTypeThumbnail = (ImageButton) rootView.findViewById(R.id.postTypeThumbnail);
		flBackground = (FrameLayout) rootView.findViewById(R.id.details_background);
		ibEnlargeDetail = (ImageButton) rootView.findViewById(R.id.ib_enlarge_details);
		ivFav = (ImageView) rootView.findViewById(R.id.ibFavButton);
		ivFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the post's current favourite state and is set in refreshUI. The
				// request asks for the opposite state; until a post has loaded there is no tag and
				// no request is sent.
				Boolean wasFav = (Boolean) v.getTag(R.id.favId);
				
				// A visitor who is not logged in is sent to login instead; since onActivityResult
				// ignores the login request code, the favourite is not retried afterwards.
				if(!VisitorLoginManager.isVisitorAuthenticated(getActivity())){
		            Intent intent = new Intent(getActivity(), LoginActivity.class);
		            intent.putExtra("is_home", false);
		            startActivityForResult(intent, GenieActivityStaticMethods.REQUEST_CODE_LOGIN);
				}else if(wasFav != null){
					// The namespace comes from the host's config, so the host must be a
					// GenieBaseActivity or the cast fails.
					AsyncTaskUtils.execute(new SetFavouriteAsyncTask(),
							new LiveSyncServiceStaticMethods.FavPostsRequestCursorParams(!wasFav, detailId, ((GenieBaseActivity) getActivity())
									.getConfig().getNamespace()));
				}
			}
		});
		ivShare = (ImageView) rootView.findViewById(R.id.ibShareButton);
		ivShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				long namespace = ((GenieBaseActivity) getActivity()).getConfig().getNamespace();
				
				Log.debug("^ ACTIVITYSTREAMLISTFRAGMENT onShare: " + String.valueOf(detailId));

				// With REST server R, namespace 7 and post 42 this gives
				// "R/genieintents;appid=7;action=view;entitynamespace=activitystreamposts;entityId=42".
				// detailId must be set, because it is unboxed here.
				String shareString = String.format("%s/genieintents;appid=%s;action=view;entitynamespace=activitystreamposts;entityId=%s",
						NetworkBase.getRestServer(getActivity()),
						Long.toString(namespace),
						Long.toString(detailId));
				
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
				startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
			}
		});

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// Empty placeholder adapter until the post loads; refreshUI installs a filled adapter when
		// there is gallery content.
		galleryAdapter = new GalleryPagerAdapter(getActivity(),  null, null, "");
		pager.setAdapter(galleryAdapter);

        //Bind the indicator to the pager
        pagerIndicator = (LinePageIndicator)rootView.findViewById(R.id.titles);
        pagerIndicator.setViewPager(pager);

        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;

        pagerIndicator.setSelectedColor(0x88FF0000);
        pagerIndicator.setUnselectedColor(Color.GRAY);
        pagerIndicator.setStrokeWidth(4 * density);
        pagerIndicator.setLineWidth(30 * density);
		

		topContent = rootView.findViewById(R.id.topContent);

		View scrollView = rootView.findViewById(R.id.scroll_view);
		// Parallax is applied only when the scroll view implements Parallaxor, moving topContent
		// by a factor of 0.5.
		if (scrollView instanceof Parallaxor) {
			((Parallaxor) scrollView).parallaxViewBy(topContent, 0.5f);
		}

		spacer = rootView.findViewById(R.id.spacer);
		
		 final GestureDetector gestureDetector = new GestureDetector(getActivity(), new MyGestureListener(getActivity()));

		    View.OnTouchListener gestureListener = new View.OnTouchListener() {

		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            // The detector only observes the touch; returning false leaves the scroll view
		            // to handle the event normally.
		            gestureDetector.onTouchEvent(event);
		            return false;
		        }
		    };
		    
		    scrollView.setOnTouchListener(gestureListener);

		ViewTreeObserver vto = rootView.getViewTreeObserver(); 
		// onGlobalLayout removes this listener on its first call, so the spacer is sized once per
		// view creation.
		vto.addOnGlobalLayoutListener(this);
		
		
		VisitorGsonModel visitorRecord = VisitorLoginManager
				.getVisitorRecord(getActivity());
		if (visitorRecord != null) {
			// Without a visitor record it stays -1, and refreshUI then never shows the delete
			// button.
			loggedInVisitorId = visitorRecord.getId();
		}
		
		return rootView;
	}
	
	private long loggedInVisitorId = -1;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader is built with the current detailId, which is re-read from the arguments
		// whenever they exist.
		if (getArguments() != null || detailId == -1) {
			detailId = (Long)getArguments().get("DETAIL_ID_EXTRA");
		}
		return new ActivityStreamLoader(getActivity(), getDataStore(getActivity()).getDB(), detailId);
	}

	public void onDeletePost() {
		// The result is handled on the UI thread in DeletePostAsyncTask.onPostExecute.
		AsyncTaskUtils.execute(new DeletePostAsyncTask());
	}

	public void onExpand(View v) {
		startDetails(v);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mCursor = null;
		// refreshUI ignores a null cursor, so the views keep whatever was last shown.
		refreshUI(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		refreshUI(cursor);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		// The tweet item is forwarded to the host, which must be an ActivityStreamDetailsActivity;
		// the call then falls through to super.
		if(menuItemId == R.id.action_tweet ) {
			((ActivityStreamDetailsActivity)getActivity()).onTweetClick(null);
		} else if (menuItemId == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onReportPost() {
		Intent intent = new Intent(getActivity(),  ReportActivityStreamActivity.class);
		intent.putExtra("ACTIVITYSTREAM_POST_ID", detailId);
		startActivityForResult(intent, REQUEST_CODE_REPORT_POST);
	}
	
	public void onViewPostOnline() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Any exception is swallowed, whether there is no loaded row, a malformed url or no
			// app to open it, so the tap then does nothing.
			intent.setData(Uri.parse(mCursor.optString("url")));
			startActivity(intent);
		} catch (Exception ex) {
			
		}
	}

	public void refreshUI(Cursor cursor) {
		// Only a non-empty cursor updates the screen, and only its first row is read.
		if (cursor != null && cursor.getCount() > 0) {
			this.mCursor = new EasySqlCursor(cursor);
			this.mCursor.moveToFirst();
			
			long visitorId = mCursor.optLong("author_visitor");
			// Shown only to the post's author while a visitor is logged in. Visibility is only
			// ever set to VISIBLE here, never hidden again.
			if (loggedInVisitorId == visitorId && loggedInVisitorId != -1) {
				tvDeletePost.setVisibility(View.VISIBLE);
			}
			String url = mCursor.optString("url");
			if(StringUtils.has(url)) {
				tvViewPostOnline.setVisibility(View.VISIBLE);
			}
			
			// The name falls back from the full name to first names to last names to empty; for
			// example, an empty author_name with first names "Ann" shows "Ann".
			String authorName = mCursor.optString("author_name");
			if (StringUtils.has(authorName)) {
				tvAuthor.setText(authorName);
			} else {
				String authorFirstName = mCursor.optString("author_firstNames");
				if (StringUtils.has(authorFirstName)) {
					tvAuthor.setText(authorFirstName);
				} else {
					String authorLastName = mCursor.optString("author_lastNames");
					if (StringUtils.has(authorLastName)) {
						tvAuthor.setText(authorLastName);
					} else {
						tvAuthor.setText("");
					}
				}
			}
			
			tvDate.setText(Activitystreampost.getDateDifference(mCursor.getString("timestamp")));
			String title = mCursor.getString("title");
			if (StringUtils.has(title)) {
				tvContentTitle.setText(title);
				getActivity().setTitle(title);
			} else {
				// Without a title the title view is hidden and the activity title is left
				// unchanged.
				tvContentTitle.setVisibility(View.GONE);
			}
			
			tvContentDetails.setText(Html.fromHtml(mCursor.getString("message")));				

			ImageLoader.getInstance().displayImage(mCursor.getString("author_imageUrl"), ibAuthorThumbnail);
			
			postType = mCursor.getInt("type");
			
	        flBackground.setBackgroundResource(R.drawable.container_shadow_white);
			
			GenieConnectDatabase db = GenieActivityStaticMethods.getDataStore(getActivity()).getDB();
			
			// Looked up by detailId; when both the pictures and the entities are empty, the
			// enlarge button, spacer, pager and indicator are all hidden.
			photos = db.getActivityStreamPosts().getActivityStreamPictures(detailId);
			entities = db.getActivityStreamPosts().getAllAssociatedEntitiesForPost(getActivity(), detailId);
			
			if((photos != null && photos.length > 0) || (entities != null && entities.size() > 0)) {
				// A new adapter replaces the previous one on each load that has gallery content.
				pager.setAdapter(new GalleryPagerAdapter(getActivity(), photos, entities, "TITLE"));
			} else {
				hasDetails = false;
				ibEnlargeDetail.setVisibility(View.GONE);
				spacer.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
				pagerIndicator.setVisibility(View.GONE);
			}
			
			// Rebuilds the options menu now that the post data and hasDetails are known.
			getActivity().invalidateOptionsMenu();
			
			// The tag mirrors the stored favourite state for the favourite click listener.
			if(mCursor.getBoolean("isFavourite")){
				ivFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav_on));
				ivFav.setTag(R.id.favId, Boolean.valueOf(true));
				
			}else{
				ivFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_fav_off));
				ivFav.setTag(R.id.favId, Boolean.valueOf(false));
			}
			
			String type = mCursor.getString("type");
			
			// Twitter posts get blue backgrounds with a white multiply filter on both buttons;
			// every other type gets a black filter and keeps its background.
			if(type.equals(Activitystreampost.TYPE.TWITTER.getType())){
				PorterDuffColorFilter whiteColorFilter = new PorterDuffColorFilter(
						getResources().getColor(R.color.White), PorterDuff.Mode.MULTIPLY);
				int blueColor = getResources().getColor(R.color.Blue);
				ivShare.setBackgroundColor(blueColor);
				ivShare.setColorFilter(whiteColorFilter);
				ivFav.setBackgroundColor(blueColor);
				ivFav.setColorFilter(whiteColorFilter);
			}else{
				PorterDuffColorFilter blackColorFilter = new PorterDuffColorFilter(
						getResources().getColor(R.color.Black), PorterDuff.Mode.MULTIPLY);
				ivShare.setColorFilter(blackColorFilter);
				ivFav.setColorFilter(blackColorFilter);
			}
			
			Drawable shareDrawable = ivShare.getDrawable();
			// Also applies the view's filter to the share drawable itself.
			shareDrawable.setColorFilter(ivShare.getColorFilter());
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onGlobalLayout() {
		// Removed first so that later layout passes do not resize the spacer again; the spacer
		// keeps its width and takes topContent's height.
		rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(spacer.getWidth(), topContent.getHeight()));
	}
	
	private void startDetails(View v) {
		// Position mapping, for example with 3 pictures and 2 entities: 0–2 open the carousel, 3–4
		// open entity position-3, and 5 upward use session index position-5.
		int position = pager.getCurrentItem();
		int offset = (photos != null) ? photos.length : 0;

		if((photos != null) && (position < photos.length)) {
			startCarousel();
		} else if((entities != null) && (position < entities.size() + offset)) {
			startActivity(entities.get(position - offset)
					.generateDetailsIntent(getActivity()));
		} else if (getArguments() != null) {
			GenieConnectDatabase db = GenieActivityStaticMethods.getDataStore(getActivity()).getDB();
			ArrayList<Long> sessionIds = db.getActivityStreamPosts().getAssociatedSessionIds(detailId);
			int sessionsPos = position - offset;
			if (entities != null) {
				sessionsPos -= entities.size();
			}

			long sessionId = -1;
			// An index beyond the session list leaves sessionId at -1, which is still passed to
			// the intent factory.
			if(sessionIds != null && sessionIds.size() > sessionsPos) {
				sessionId = sessionIds.get(sessionsPos);
			}

			Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT pager position: " + position);
			Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT sessionsPos: " + sessionsPos);
			Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT sessionId: " + sessionId);
			

			NavigationIntent navResult = GenieIntentFactory.getEntityDetailsIntent(getActivity(), GenieEntity.SESSION, sessionId, new Bundle());
			// The factory may return null, in which case nothing opens.
			if (navResult != null) {
				Navigation.navigateTo(getActivity(), navResult);
			}


		}
	}

	private void startCarousel() {
		Intent intent = new Intent(getActivity(), FullScreenCarouselActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Pictures are re-read using the row's "id" column and overwrite the photos field. The
		// pager index is also the picture index, because pictures come first in the gallery.
		photos = GenieActivityStaticMethods.getDataStore(getActivity()).getDB().getActivityStreamPosts().getActivityStreamPictures(mCursor.getLong("id"));
		intent.putStringArrayListExtra("photo", new ArrayList<String>(Arrays.asList((photos))));
		intent.putExtra("extra_hide_view_original", true);
		intent.putExtra("photo_number", pager.getCurrentItem());
		intent.putExtra("photoset_desc_1", tvContentTitle.getText());
		getActivity().startActivity(intent);
	}
	
	
	/**
	 * Flings and scrolls count only when both touch points lie above the top edge of
	 * parallaxedContent on screen; an accepted fling moves the gallery by one page.
	 */
	class MyGestureListener extends GestureListener {

	    public MyGestureListener(Context context) {
	        super(context);
	    }

		@Override
		public boolean onFlingRightToLeft(MotionEvent e1, MotionEvent e2) {
			Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT onFling right to left");
			
			final int[] locations = new int[2];
			parallaxedContent.getLocationOnScreen(locations);
			Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT" + String.format("location (%s, %s)", locations[0], locations[1]));

			// If either point is below that edge, the fling is rejected and the pager does not
			// move.
			if ((e1.getY() > locations[1]) || (e2.getY() > locations[1])) {
				return false;
			}
			
			// ViewPager clamps the index, so a fling past the last page stays on the last page.
			pager.setCurrentItem(pager.getCurrentItem()+1, true);
			return true;
		}

		@Override
		public boolean onFlingLeftToRight(MotionEvent e1, MotionEvent e2) {
			Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT: onFling left to right");
			
			int[] locations = new int[2];
			parallaxedContent.getLocationOnScreen(locations);
			Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT:" + String.format("location (%s, %s)", locations[0], locations[1]));

			if ((e1.getY() > locations[1]) || (e2.getY() > locations[1])) {
				return false;
			}
			
			pager.setCurrentItem(pager.getCurrentItem()-1, true);
			return true;
			
		}
	    
	    @Override
	    public boolean invalidateScroll(MotionEvent e1, MotionEvent e2) {
	       boolean result = true;
				int[] locations = new int[2];
				parallaxedContent.getLocationOnScreen(locations);

				if ((e1.getY() > locations[1]) || (e2.getY() > locations[1])) {
					Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT: invalidateScroll returns false");
					result = false;
				} else {
					Log.debug("^ ACTIVITYSTREAMDETAILSFRAGMENT: invalidateScroll returns true");
				}

				return result;
	    }

	}


	
	class SetFavouriteAsyncTask extends AsyncTask<LiveSyncServiceStaticMethods.FavPostsRequestCursorParams, Void, Boolean> {
		
		/**
		 * Saved in doInBackground so that onPostExecute knows which state was requested.
		 */
		LiveSyncServiceStaticMethods.FavPostsRequestCursorParams param;
		
		@Override
		protected Boolean doInBackground(
				LiveSyncServiceStaticMethods.FavPostsRequestCursorParams... params) {
			boolean result = false;
			try {
				this.param = params[0];
				// An IOException leaves the result false, which leads to the offline toast in
				// onPostExecute.
				result = LiveSyncServiceStaticMethods.setFavourite(params[0].shouldFav(), params[0].getId(), params[0].getNamespace());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

        @Override
        protected void onCancelled() {
			// A cancelled task reports the same offline toast as a failed one.
			UserNotificationManager
            .showToast(
            		getActivity(),
                    getString(R.string.webview_error_title_you_are_currently_offline),
                    UserNotificationManager.ToastType.FAILURE);
        }



		@Override
		protected void onPostExecute(Boolean result) {
			try{
				if (result) {
					// On success the icon and tag switch to the requested state, and the host
					// result is set to RESULT_OK with a favourited flag so the caller can refresh.
					if (param.shouldFav()) {
						ivFav.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_action_fav_on));
					} else {
						ivFav.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_action_fav_off));
					}
					ivFav.setTag(R.id.favId, Boolean.valueOf(param.shouldFav()));
					
					Intent data = new Intent();
					data.putExtra("ACTIVITYSTREAM_POST_FAVOURITED", true);
					getActivity().setResult(Activity.RESULT_OK, data);
				} else {
	
					UserNotificationManager
		            .showToast(
		            		getActivity(),
		                    getString(R.string.webview_error_title_you_are_currently_offline),
		                    UserNotificationManager.ToastType.FAILURE);
				}
			} catch (Exception e) { }
		}
	}
	
	
	class DeletePostAsyncTask extends AsyncTask<Void, Void, Boolean> {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false;
				try {
					// The namespace is taken from the host config; an IOException yields false.
					result = LiveSyncServiceStaticMethods.deletePost(detailId, ((GenieBaseActivity) getActivity()).getConfig().getNamespace());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

	        @Override
	        protected void onCancelled() {
				UserNotificationManager
	            .showToast(
	            		getActivity(),
	                    getString(R.string.webview_error_title_you_are_currently_offline),
	                    UserNotificationManager.ToastType.FAILURE);
	        }



			@Override
			protected void onPostExecute(Boolean result) {
				// On success the result carries the post id and a deleted flag and the host
				// finishes; on failure the offline toast is shown and the screen stays open.
				if (result) {
					Intent data = new Intent();
					data.putExtra("ACTIVITYSTREAM_POST_ID", detailId);
					data.putExtra("ACTIVITYSTREAM_POST_DELETED", true);
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				} else {
		
					UserNotificationManager
		            .showToast(
		            		getActivity(),
		                    getString(R.string.webview_error_title_you_are_currently_offline),
		                    UserNotificationManager.ToastType.FAILURE);
				}
			}
		}
}
