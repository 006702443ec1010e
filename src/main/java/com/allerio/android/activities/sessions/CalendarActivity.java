/*
 * Shows one event day's sessions as a swipeable timetable: the whole schedule laid out by track,
 * or the user's own agenda when the favourite extra is set. onCreate reads the day extras, picks
 * the layout, sizes the swipe pages and builds a CalendarManager. In schedule mode it first loads
 * that day's tracks so the manager can add one header block per track. onResume then clears and
 * refills the session blocks from the schedule query, so the grid matches the database at every
 * resume.
 */
package com.allerio.android.activities.sessions;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.container.Track;
import com.allerio.android.ui.ObservableScrollView;
import com.allerio.android.ui.PageControl;
import com.allerio.android.ui.SwipeView;
import com.allerio.android.ui.help.SessionHelper;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.managers.CalendarManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public class CalendarActivity extends GenieBaseActivity {
	public static final String DAY_ID_EXTRA = "day_id";
	public static final String DAY_DATE_EXTRA = "day_date";
	public static final String FILTER_FAVORITE_EXTRA = "is_favorite";
	private String mDayId;
	private String mDayDate;
	private boolean mIsFavourite = false;
	/**
	 * Created once in onCreate and reused by every populateSchedule call, so onCreate must finish
	 * before the first onResume.
	 */
	private CalendarManager mCalendar;
	private ObservableScrollView mMarginScrollView;
	private PageControl mPageControl;
	private SwipeView mSwipeView;
	private SwipeView mSwipeViewHeader;
	private GenieConnectDatabase mDb;
	private View mPageControlBlock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent in = getIntent();
		mDayId = in.getStringExtra(DAY_ID_EXTRA);
		mIsFavourite = in.getBooleanExtra(FILTER_FAVORITE_EXTRA, false);
		mDayDate = in.getStringExtra(DAY_DATE_EXTRA);
		
		if(!mIsFavourite) {
			setContentView(R.layout.activity_schedule);
		}else{
			setContentView(R.layout.my_agenda);
		}

		mPageControl = (PageControl) findViewById(R.id.page_control);
		
		mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
		mSwipeViewHeader  = (SwipeView) findViewById(R.id.swipe_view_header);
		
		mMarginScrollView = (ObservableScrollView) findViewById(R.id.margin_time_scroll);
		mPageControlBlock = findViewById(R.id.page_control_block);

		mDb = getDatabase();
		
		// Page width is one display dimension less 46dp of padding. It uses widthPixels unless
		// portrait is the requested orientation, in which case it uses heightPixels; for example,
		// 1080 pixels at density 3 gives 1080 − 138 = 942.
		int padding = UIUtils.dipToPixels(46, this);
		
		int width ;
		
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			width = getResources().getDisplayMetrics().widthPixels-padding;
		}else{
			width = getResources().getDisplayMetrics().heightPixels-padding;
		}
		
		mSwipeView.setPageWidth(width);
		// The header swipe view may be absent from the chosen layout, so it is only sized when it
		// is found.
		if(mSwipeViewHeader != null){
			mSwipeViewHeader.setPageWidth(width);
		}
		
		if(!mIsFavourite){
			final EasyCursor tracks = mDb.getSessionsDb().getTracks(mDayId, false);
			final List<Track> trackList = new ArrayList<Track>();
			
			// Rows with a null track name are skipped, so the list holds only named tracks in
			// cursor order; the cursor is closed once the Track objects are built.
			for (boolean hasData = tracks.moveToFirst(); hasData; hasData = tracks.moveToNext()) {
				// Process the items in the collection
				final String trackName = tracks.getString("track");
				final int trackPriority = tracks.getInt("priority");
				final String trackColour = tracks.getString("colour");
				if(trackName != null){
					final Track t = new Track (trackName, trackPriority, trackColour);
					trackList.add(t);
				}
			}
			
			close(tracks);
			
			mCalendar = new CalendarManager(this, trackList, mDayId);
			
			mCalendar.attachToSwipeView(mSwipeView, mPageControl, mSwipeViewHeader, mMarginScrollView, mPageControlBlock);
			mCalendar.addHeaderBlocks();
		}else{
			mCalendar = new CalendarManager(this, mDayId);
			// Agenda mode passes no header view and adds no header blocks, so it shows no track
			// columns.
			mCalendar.attachToSwipeView(mSwipeView, mPageControl, null, mMarginScrollView, mPageControlBlock);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		populateSchedule();
	}
	
	private void populateSchedule() {

		// onResume runs this on every return to the screen, so earlier blocks must be removed
		// first or they would be drawn twice.
		mCalendar.removeAllSessionBlocks();
		
		EasyCursor cursor = mDb.getSchedule().getSchedule(mDayId, null, null, mIsFavourite, null);

		for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
			// Process the items in the collection

			String track = cursor.getString("track");
			long id = cursor.getLong("id");
			String title = cursor.getString("name");
			long timeStart = UIUtils.parseTime(cursor.getString("runningTime_from"));
			long timeEnd = UIUtils.parseTime(cursor.getString("runningTime_to"));
			String colour = cursor.getString("colour");
			int isfav = cursor.getInt("isFavourite");
			
			// Status is read as a nullable Integer and reaches the agenda block unchanged.
			Integer status = cursor.optIntAsWrapperType("status");
			
			int type = 0;
			
			// If there is no type column for a session, use 0
			try {
				type = cursor.getInt("type");
			} catch (IllegalArgumentException e) {
				type = 0;
			}
			
			
			// Schedule mode places the block in its track column and treats only isFavourite == 1
			// as a favourite. Agenda mode instead derives an item type from the track string and
			// passes the status.
			if(!mIsFavourite){
				mCalendar.addScheduleSessionBlock(this, id, track, title, timeStart, timeEnd, colour, isfav==1, type);
			}else{
				SessionHelper.ScheduleItemType sesType = SessionHelper.getScheduleItemType(track);
				mCalendar.addMyAgendaSessionBlock(this, id, title, timeStart, timeEnd, colour, sesType, status);
			}
		}
		close(cursor);
		
		long dayStart = UIUtils.parseDayMidnight(mDayDate);
		// DAY_IN_MILLIS = 86,400,000 ms after midnight of mDayDate. Both ends are inclusive, so
		// the now marker appears only while today is this tab's day.
		long dayEnd = dayStart+DateUtils.DAY_IN_MILLIS;
		long now = System.currentTimeMillis();
		
		if((dayStart <= now) && (now <= dayEnd)){
			mCalendar.showNowView();
		}
	}
	
}
