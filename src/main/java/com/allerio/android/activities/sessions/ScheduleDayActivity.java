/*
 * Shows one schedule day as swipeable tabs: a list ordered by time and, when no category filter is
 * given, a second list grouped by track. onCreate reads the day id, the favourite flag and the
 * category filter from the intent extras, then setupTabs chooses a schedule query, builds the
 * pages through CalendarViewHelper and attaches them to the pager and tab strip. The cursors it
 * opens are requeried in onResume and closed in onDestroy. A tap in either list resolves the
 * item's track to a schedule item type and passes it, with the row id, to SessionHelper.
 */
package com.allerio.android.activities.sessions;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.astuetz.PagerSlidingTabStrip;
import com.allerio.android.R;
import com.allerio.android.activities.base.GenieViewPagerActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.fragments.utils.CalendarViewHelper;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.security.VisitorLoginManager;

import java.util.ArrayList;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * User interface for viewing days of the schedule.
 * 
 * @see CalendarViewHelper
 */
public class ScheduleDayActivity extends GenieViewPagerActivity implements ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener {

	/**
	 * Keys for the intent extras read in onCreate; when no extras are sent, dayId and the filter
	 * stay null and the favourite flag stays false.
	 */
	public static final String DAY_ID_EXTRA = "day_id";
	public static final String FILTER_CATEGORIES_EXTRA = "filter_categories";
	public static final String FILTER_FAVORITE_EXTRA = "is_favorite";
	/**
	 * True when opened as the personal agenda; it selects the getSchedule query and is passed to
	 * every query in setupTabs.
	 */
	private boolean isFavourite = false;
	private GenieConnectDatabase db;

	private String dayId;
	private EasyCursor mDayListCursor;
	private EasyCursor mTracksCursor;
	private CalendarViewHelper mViewHelper;
	private ArrayList<String> mFilterList;

	private ViewPagerAdapter mViewAdapter;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mIndicator;

	@Override
	public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
		// Unlike onItemClick, the track comes from the tapped view's tag, so the expandable list's
		// child views must carry the track string as their tag. Returning true marks the click as
		// handled.
		final String track = (String) v.getTag();
		final SessionHelper.ScheduleItemType type = SessionHelper.getScheduleItemType(track);

		SessionHelper.onScheduleItemClick(this, type, id);
		return true;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_viewpagerindicator);

		mViewHelper = new CalendarViewHelper(this);

		db = getDatabase();

		// With no extras, dayId and mFilterList remain null and are passed to the queries as null.
		final Bundle b = getIntent().getExtras();
		if(b != null){
			dayId = b.getString(DAY_ID_EXTRA);
			isFavourite = b.getBoolean(FILTER_FAVORITE_EXTRA,false);
			mFilterList = b.getStringArrayList(FILTER_CATEGORIES_EXTRA);
		}

		getActionbarCommon().setVisibility(false);

		mViewAdapter = new ViewPagerAdapter();
		mViewPager = getViewPager();

		mIndicator = getTabPageIndicator();

		// setupTabs reads db, mViewAdapter, mViewPager and mIndicator, so it must run after all
		// four are assigned.
		setupTabs();

	}

	@Override
	protected void onDestroy() {
        close(mDayListCursor);
        close(mTracksCursor);
        super.onDestroy();
	}

	@Override
	public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
		// The list's cursor rests on whichever row was bound last, so it is moved to the tapped one.
		mDayListCursor.moveToPosition(position);
		final String track = mDayListCursor.optString("track");
		final SessionHelper.ScheduleItemType type = SessionHelper.getScheduleItemType(track);

		SessionHelper.onScheduleItemClick(this, type, id);
	}

	@Override
	protected void onResume() {
		// mTracksCursor is only assigned when no category filter is set, so it can be null here
		// and in onDestroy.
		requery(mDayListCursor);
		requery(mTracksCursor);
		super.onResume();
	}

	/*
	 * Initiates the tabs
	 */
	protected void setupTabs(){

		Log.debug("^ SESSIONS-DAY-setupTabs() : '" + dayId + "' '" + isFavourite + "' '" + mFilterList  + "'" );

		final LoginCredentials loginCredentials = VisitorLoginManager.getVisitorCredentials(this);
				// My agenda lists what its grid shows: sessions, meetings and ad hoc items. Else
				// there are three query paths. A logged-in visitor with a primary group gets a
				// group-filtered query. A visitor without a group gets the no-group query with
				// false. Missing credentials or a missing visitor gets the no-group query with
				// true.
				if (isFavourite) {
					mDayListCursor = db.getSchedule().getSchedule(dayId, null, null, true, mFilterList);
				} else if ( loginCredentials != null && loginCredentials.getVisitor() != null ) {
					if ( loginCredentials.getUsername() != null ) {
						Log.debug("^ SESSIONS-DAY LoginCreds UserName: " + loginCredentials.getUsername() );
					}
					final String vgName = loginCredentials.getPrimaryVisitorGroupName();
					if (vgName != null) {
						Log.debug("^ SESSIONS-DAY Filter VG Name: " + vgName );
						mDayListCursor = db.getSchedule().getCategoryFilteredScheduleForUserVisitorGroup(dayId, mFilterList,
								vgName, isFavourite);
					} else {	// Try getting one without the visitor group being set.
						mDayListCursor = db.getSchedule().getCategoryFilteredScheduleForUserWithNoVisitorGroup(dayId, mFilterList,
								false, isFavourite);
					}
				} else {
					mDayListCursor = db.getSchedule().getCategoryFilteredScheduleForUserWithNoVisitorGroup(dayId, mFilterList,
							true, isFavourite);
				}

		Log.debug("^ SESSIONS-DAY count: "+mDayListCursor.getCount() );

		// The time-ordered tab is added whatever the query returns.
		View view = mViewHelper.getScheduleListView(mDayListCursor);
		mViewAdapter.addView(view, getString(R.string.tab_by_time));

		// Example: a filter of ["Keynote"] leaves only the time tab, while a null or empty filter
		// adds a track tab titled with the singular track noun through by_noun_format.
		if(mFilterList == null || mFilterList.size() <= 0) {
			//Don't sort by track if we're already filtering
			mTracksCursor = db.getSessionsDb().getTracks(dayId,isFavourite);
			view = mViewHelper.getScheduleExpandableListView(mTracksCursor,dayId,isFavourite);
			mViewAdapter.addView(view, getString(R.string.by_noun_format,getConfig().getNoun(Noun.NounKey.TRACKS, Noun.NounType.SINGULAR)));
		}

		if (mViewAdapter.getCount() == 0) {
			view = mViewHelper.getTextView(getString(R.string.message_no_itemname_found,getConfig().getNoun(Noun.NounKey.SESSIONS, Noun.NounType.PLURAL)));
			mViewAdapter.addView(view, getString(R.string.by_noun_format,getConfig().getNoun(Noun.NounKey.TRACKS, Noun.NounType.SINGULAR)));
		}
		// The pager gets its adapter only after every page is added, and the strip is then bound
		// and refreshed so its titles match those pages.
		mViewPager.setAdapter(mViewAdapter);
		mIndicator.setViewPager(getViewPager());
		mIndicator.notifyDataSetChanged();

		if (mViewAdapter.shouldHideIndicator()) {
			mIndicator.setVisibility(View.GONE);
		}
	}

}
