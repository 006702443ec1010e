/*
 * Hosts one bottom tab per event day, and each tab runs either the timetable or the list view for
 * that day, showing the full schedule or the user's agenda. onCreate reads the mode, day,
 * favourite and filter extras and sets up the action bar, then calls buildUI unless a login is
 * still needed, in which case onLoginSuccess calls it. buildUI stores hour limits per day, then
 * adds one tab per event-day row and disables days that have no sessions under the category
 * filter. The day cursor stays open so handlers can map the current tab back to its day.
 */
package com.allerio.android.activities.sessions;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieTabActivity;
import com.allerio.android.activities.networking.v2.MakeUnavailableActivity;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.net.analytics.geniemobile.Analytics;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.net.container.gson.entities.EventDayGsonModel;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.utils.date.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public class CalendarTabsActivity extends GenieTabActivity {

	public static final String DAY_ID_EXTRA = "day_id";
	public static final String DISPLAY_MODE_EXTRA = "display_mode";
	public static final String FILTER_FAVORITE_EXTRA = "is_favorite";

	public static final int DISPLAY_MODE_CALENDAR = 1;
	public static final int DISPLAY_MODE_LIST = 2;

	public static final int RETURN_CODE_FILTER = 0;

	/**
	 * Selects which activity each tab hosts in getTabIntent; calendar is used when no mode extra
	 * is given.
	 */
	private int mDisplayMode = DISPLAY_MODE_CALENDAR;
	private String mDayId;
	private boolean mIsFavourite = false;
	private GenieConnectDatabase mDb;
	/**
	 * Row i holds the day of tab i, because buildUI clears the tabs and adds exactly one tab per
	 * row. The cursor is closed in onDestroy.
	 */
	private EasyCursor mCursorDays;

	/**
	 * Selected category names; null or an empty list means no day is filtered.
	 */
	private ArrayList<String> mFilterList;

	private void buildUI() {
		final TabHost tabHost = getTabHost();
		tabHost.getTabWidget().setDividerDrawable(null); // suppress divider

		// buildUI can run again from onLoginSuccess, and clearing the tabs also keeps tabCount
		// equal to the index of each new widget child.
		tabHost.clearAllTabs();

		mDb = getDatabase();

		// Extract calendar boundaries from each day and add to day
		// boundaries
		setCalendarLimits();

		mCursorDays = mDb.getEventDaysDb().getEventDays(false);

		int tabCount = 0;
		int tabDisabledCount = 0;
		int countCategoryItems = 0;
		// Holds the index of the first enabled tab, which is the fallback selection when the
		// requested day's tab is disabled.
		int tabToSelectIfCurrentDayNotAvailable = -1;
		boolean isCurrentDayTabEnabled = true;

		for (boolean hasData = mCursorDays.moveToFirst(); hasData; hasData = mCursorDays.moveToNext()) {
			final String day = mCursorDays.getString("runningTime_from");
			final String id = mCursorDays.getString("name");

			Log.debug("^ EVENT : " + day + "/" + id);

			final Intent intent = getTabIntent(mCursorDays, day, id);

			intent.putExtras(addInheritedExtras(new Bundle()));

			// If the day string cannot be formatted, the tab label falls back to the day name with
			// an empty date line.
			String dayShort;
			String dayNum;
			try {
				dayShort = TimeFormatter.getShortDayFromSqlite(day);
				dayNum = TimeFormatter.getYearlessShortDateFromSqlite(day);
			} catch (Exception e1) {
				dayShort = id;
				dayNum = "";
			}

			final View indicator;

			// Only the full schedule with a non-empty filter list queries each day. A logged-in
			// visitor with a group name uses the group query, a logged-in visitor without one uses
			// the no-group query with false, and no visitor uses it with true.
			if (isFilteringStuffEnabled()) {
				if (mFilterList != null && mFilterList.size() > 0) {
					EasyCursor c = null;
					// VISITORGROUP
					LoginCredentials loginCredentials = VisitorLoginManager
							.getVisitorCredentials(CalendarTabsActivity.this);

					if (loginCredentials != null
							&& loginCredentials.getVisitor() != null) {

						if (loginCredentials.getUsername() != null) {
							Log.debug("^ EVENT Filter LoginCreds UserName: "
									+ loginCredentials.getUsername());
						}

						String vgName = loginCredentials
								.getPrimaryVisitorGroupName();

						if (vgName != null) {
							Log.debug("^ EVENT Filter VG Name: " + vgName);

							c = mDb.getSchedule()
									.getCategoryFilteredScheduleForUserVisitorGroup(
											id, mFilterList, vgName, false);
						} else {
							c = mDb.getSchedule()
									.getCategoryFilteredScheduleForUserWithNoVisitorGroup(
											id, mFilterList, false, false);
						}
					} else {
						c = mDb.getSchedule()
								.getCategoryFilteredScheduleForUserWithNoVisitorGroup(
										id, mFilterList, true, false);
					}

					// A day whose query returns null or no rows gets a disabled indicator and
					// counts toward tabDisabledCount. Otherwise its row count is added to
					// countCategoryItems for the filter action; for example, days matching 3 and 5
					// sessions give 8.
					if (c == null || c.getCount() == 0) {
						Log.debug("^ EVENT Filter cursor returned null");
						indicator = buildBottomDisabledIndicator(dayShort,
								dayNum);
						tabDisabledCount++;
					} else {
						Log.debug("^ EVENT Filter cursor returned " + c.getCount() + " results");
						countCategoryItems = countCategoryItems + c.getCount();
						indicator = buildBottomIndicator(dayShort, dayNum);
					}
					close(c);
				} else {
					indicator = buildBottomIndicator(dayShort, dayNum);
				}
			} else {
				indicator = buildBottomIndicator(dayShort, dayNum);
			}

			tabHost.addTab(tabHost.newTabSpec(id).setIndicator(indicator)
					.setContent(intent));

			// A disabled day is recognised by its indicator's tag, and tabCount is the index of
			// the tab just added, so it addresses that tab's widget child.
			if ("disabled".equals(indicator.getTag())) {
				Log.debug("^ EVENT tab " + id + " disabled");
				tabHost.getTabWidget().getChildAt(tabCount).setEnabled(false);
				if(id.equals(mDayId)) isCurrentDayTabEnabled = false;
			} else if(tabToSelectIfCurrentDayNotAvailable == -1)
				tabToSelectIfCurrentDayNotAvailable = tabCount;
			tabCount++;
		}

		// With no event days at all, a toast names the missing sessions and the screen closes.
		if (tabCount == 0) {
			if (mIsFavourite) {
				UserNotificationManager
						.showToast(
								this,
								getString(
										R.string.msg_no_sessions_format,
										getConfig().getNoun(
												Noun.NounKey.SESSIONS,
												Noun.NounType.PLURAL)));
			} else {
				UserNotificationManager
						.showToast(
								this,
								getString(
										R.string.msg_no_session_data_format,
										getConfig().getNoun(
												Noun.NounKey.SESSIONS,
												Noun.NounType.SINGULAR)));
			}
			finish();
		} else if ((tabCount == tabDisabledCount) && isFilteringStuffEnabled()) {
			// If there are no available tabs (due to filtered content)
			// give a message and finish this activity.
			UserNotificationManager
					.showToast(
							this,
							getString(
									R.string.msg_no_sessions_found_after_filter,
									getConfig().getNoun(Noun.NounKey.SESSIONS,
											Noun.NounType.PLURAL)));
			finish();
		} else {
			// When filtering, the requested day is selected only if its tab is enabled; otherwise
			// the first enabled tab is. Selection by tag works because each tab spec uses the day
			// name as its tag.
			if (tabToSelectIfCurrentDayNotAvailable != -1 && isFilteringStuffEnabled()) {
				if(isCurrentDayTabEnabled) {
					tabHost.setCurrentTabByTag(mDayId);
				}else{
					tabHost.setCurrentTab(tabToSelectIfCurrentDayNotAvailable);
				}
			} else if (mDayId != null) {
				tabHost.setCurrentTabByTag(mDayId);
			}

			// The filter action shows the summed session count only while a filter is selected,
			// and -1 otherwise.
			if (mDisplayMode == DISPLAY_MODE_LIST) {
				// Filter action and advert are only shown in list mode
				if (isFilteringStuffEnabled() && getWidgetConfig().getScheduleCfg().getEnableFilters()) {
					EasyCursor c = mDb.getCategories()
							.getSessionCategoryParents();
					if (c != null && c.getCount() > 0) {
						boolean selectedFilter = (mFilterList != null && mFilterList
								.size() > 0);
						if (selectedFilter) {
							getActionbar().showActionFilter(true, true,
									countCategoryItems);
						} else {
							getActionbar().showActionFilter(true, false, -1);
						}
					}
					close(c);
				}
				showAdvert(getWidgetConfig().getScheduleCfg());
				final View adLine = findViewById(R.id.ad_line_separator);
				if (adLine != null) {
					adLine.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Depends on tab position matching cursor row, and it moves the shared day cursor as a side
	 * effect.
	 */
	private String getCurrentEventDayName() {
		int position = getTabHost().getCurrentTab();
		mCursorDays.moveToPosition(position);
		return mCursorDays.getString("name");
	}

	/**
	 * Calendar mode passes the day name, the raw day date and the favourite flag to
	 * CalendarActivity. List mode passes the day name, the favourite flag and the filter list to
	 * ScheduleDayActivity, so only list tabs receive filters.
	 */
	private Intent getTabIntent(final Cursor days, final String day,
			final String id) {
		final Intent intent;
		final Bundle b;
		switch (mDisplayMode) {
		case DISPLAY_MODE_CALENDAR:
			intent = new Intent(this, CalendarActivity.class);
			b = new Bundle();
			b.putString(CalendarActivity.DAY_ID_EXTRA, id);
			b.putString(CalendarActivity.DAY_DATE_EXTRA, day);
			b.putBoolean(CalendarActivity.FILTER_FAVORITE_EXTRA, mIsFavourite);
			intent.putExtras(b);
			break;
		case DISPLAY_MODE_LIST:
			intent = new Intent(this, ScheduleDayActivity.class);
			b = new Bundle();
			b.putString("day_id", id);
			b.putBoolean("is_favorite",
					mIsFavourite);
			b.putStringArrayList("filter_categories",
					mFilterList);
			intent.putExtras(b);
			break;
		default:
			intent = null;
			break;
		}

		return intent;
	}

	/**
	 * Filtering applies only to the full schedule; the agenda never disables tabs.
	 */
	private boolean isFilteringStuffEnabled() {
		return !mIsFavourite;
	}

	/**
	 * Upon received result from the sessions filter
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the result is OK and carries a non-null list, the activity relaunches from its own
		// intent with its mode, day, favourite flag and filters, so buildUI reruns with the
		// filter. An empty list still relaunches, and its tabs are then built unfiltered.
		if (requestCode == RETURN_CODE_FILTER && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			mFilterList = b.getStringArrayList("filter_categories_extra");
			
			if(mFilterList != null) {
				// Restart this activity with the selected filters
				final Intent intent;
				
				intent = getIntent();
				b = new Bundle();
				b.putInt(CalendarTabsActivity.DISPLAY_MODE_EXTRA, mDisplayMode);
				b.putString(
						CalendarTabsActivity.DAY_ID_EXTRA,
						mDayId);
				b.putBoolean(CalendarTabsActivity.FILTER_FAVORITE_EXTRA, mIsFavourite);
				for (String filter : mFilterList) {
					Log.debug("^ EVENT filter: " + filter);
				}
				b.putStringArrayList(
						"filter_categories_extra",
						mFilterList);
				intent.putExtras(b);
				
				// The current instance is finished and replaced by the relaunched one, which
				// carries the new extras.
				finish();
				
				startActivityCarefully(intent);
			}
		}
	}

	/**
	 * Opens a new instance in favourite mode on the current tab's day; no mode extra is set, so it
	 * opens in calendar mode.
	 */
	public void onAgendaClick(final View v) {
		if (mCursorDays != null) {
			Analytics.notifyWidgetOpen(this, GenieWidget.MY_AGENDA);
			final Intent intent = new Intent(CalendarTabsActivity.this,
					CalendarTabsActivity.class);
			final Bundle b = new Bundle();
			b.putString(CalendarTabsActivity.DAY_ID_EXTRA,
					getCurrentEventDayName());
			b.putBoolean(CalendarTabsActivity.FILTER_FAVORITE_EXTRA, true);
			intent.putExtras(b);
			startActivityCarefully(intent);
		}
	}

	public void onContentNewClick(final View v) {
		final Intent intent = new Intent(CalendarTabsActivity.this,
				MakeUnavailableActivity.class);
		final Bundle b = new Bundle();
		// Passes the current tab's day name, read through the shared day cursor.
		b.putString("day_id", getCurrentEventDayName());
		intent.putExtras(b);
		startActivityCarefully(intent);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_tabs_bottom);

		getActionbarCommon().setTitle(
				getWidgetConfig().getScheduleCfg().getTitle());

		if (getWidgetConfig().getScheduleCfg().getEnableFilters()) {
			getActionbar().showAction(GenieActionbar.ACTION.SEARCH, true);
		}

		if (getWidgetConfig().getScheduleCfg().allowToggle()) {
			getActionbar().showAction(GenieActionbar.ACTION.TOGGLE, true);
		}

		final Bundle b = getIntent().getExtras();

		if (b != null) {
			// Without extras, the fields keep calendar mode, a null day, non-favourite mode and no
			// filter.
			mDisplayMode = b.getInt(DISPLAY_MODE_EXTRA, DISPLAY_MODE_CALENDAR);
			mDayId = b.getString(DAY_ID_EXTRA);

			mIsFavourite = b.getBoolean(FILTER_FAVORITE_EXTRA, false);

			mFilterList = b
					.getStringArrayList("filter_categories_extra");

			// Agenda mode takes its title from the agenda config, hides search and shows the
			// toggle whatever allowToggle says.
			if (mIsFavourite) {
				getActionbarCommon()
						.setTitle(getWidgetConfig().getMyAgenda().getTitle());
				getActionbar().showAction(GenieActionbar.ACTION.SEARCH, false);
				getActionbar().showAction(GenieActionbar.ACTION.TOGGLE, true);

			}

		}

		if (!mIsFavourite
				&& getWidgetConfig().isWidgetPresent(this,
						GenieWidget.MY_AGENDA)) {
			getActionbar().showAction(GenieActionbar.ACTION.AGENDA, true);
		}

		// Making oneself unavailable is a meetings feature, sent to the server as the visitor's own.
		if (getConfig().getFeatureConfig().getNetworkingFeatures().isEnableMeetings()
				&& VisitorLoginManager.isVisitorAuthenticated(this)) {
			getActionbar().showAction(GenieActionbar.ACTION.CONTENT_NEW, true);
		}

		// The toggle button shows the opposite mode of the current one
		if (mDisplayMode == DISPLAY_MODE_LIST)
			getActionbar().switchToggleDrawable();

		// Until buildUI runs, mCursorDays stays null, so the agenda, toggle and search handlers do
		// nothing.
		if (!isSecure() || isAuthenticated()) {
			buildUI();
		}
	}

	@Override
	protected void onDestroy() {
		// The day cursor lives as long as the activity, so it is closed only here.
		close(mCursorDays);
		super.onDestroy();
	}

	public void onFilterClick(final View v) {
		startFilterActivity();
	}

	@Override
	protected void onLoginSuccess() {
		buildUI();
	}

	@Override
	protected void onPause() {
		Log.debug("^ EVENT: onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.debug("^ EVENT: onResume");
		super.onResume();
	}

	@Override
	public boolean onSearchRequested() {
		// Without a day cursor, returning false opens no search UI.
		if (mCursorDays == null) {
			Log.debug("^ EVENT: onSearchRequested null cursor days");
			return false;
		}
		Bundle appDataBundle = new Bundle();
		appDataBundle.putInt(
				"search_target",
				3);
		startSearch(null, false, appDataBundle, false);
		Log.debug("^ EVENT: onSearchRequested true");
		return true;
	}

	/**
	 * Relaunches with the opposite display mode on the current day and the same favourite flag;
	 * the filter list is not carried into the new bundle.
	 */
	public void onToggleClick(final View v) {
		if (mCursorDays != null) {			
			final Intent intent = new Intent(CalendarTabsActivity.this,
					CalendarTabsActivity.class);

			final Bundle b = new Bundle();

			// put currently selected by user day from calendar into bundle
			int position = getTabHost().getCurrentTab();
			mCursorDays.moveToPosition(position);
			b.putString(CalendarTabsActivity.DAY_ID_EXTRA,
					mCursorDays.getString(mCursorDays.getColumnIndex("name")));
			// if favorites toggle -> stay in my agenda if not -> whole
			// schedule
			b.putBoolean(CalendarTabsActivity.FILTER_FAVORITE_EXTRA,
					mIsFavourite);

			// put viewing mode display type: list/schedule
			if (mDisplayMode == DISPLAY_MODE_LIST) {
				b.putInt(DISPLAY_MODE_EXTRA, DISPLAY_MODE_CALENDAR);
			} else {
				b.putInt(DISPLAY_MODE_EXTRA, DISPLAY_MODE_LIST);
			}
			
			intent.putExtras(b);
			// clear activities above an existing instance of this activity
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityCarefully(intent);
		}
	}

	/**
	 * Set the Day boundaries for the calendar
	 */
	private void setCalendarLimits() {
		// For each day, the start hour moves one hour earlier unless it is 0, and the end hour one
		// later unless it is 23, plus one more when the end minutes are non-zero. For example,
		// 09:00–17:30 becomes 8–19. Bounds are stored per day name, and parseInt throws on
		// non-numeric hour text.
		List<EventDayGsonModel> res = mDb.getEventDaysDb().getEventDays();
		List<Integer> timeList = new ArrayList<Integer>();

		for (EventDayGsonModel day : res) {
			String eventMin = TimeFormatter.getHourFromJson(day
					.getRunningTime().getFrom());
			String eventMax = TimeFormatter.getHourFromJson(day
					.getRunningTime().getTo());
			String eventMaxMinutes = TimeFormatter.getMinFromJson(day
					.getRunningTime().getTo());
			Log.debug("^ EVENT: eventMax Hours: " + eventMax + " Minutes: "
					+ eventMaxMinutes);
			int max_mins = Integer.parseInt(eventMaxMinutes);
			int min_h = Integer.parseInt(eventMin);
			int max_h = Integer.parseInt(eventMax);

			// test for hour 0 if more round to nearest hour
			if (min_h > 0) {
				min_h--;
			}

			// extend the end by one hour unless it is already hour 23
			if (max_h < 23) {
				max_h++;
			}

			// mins > 0 set bottom to next hour
			if (max_mins > 0) {
				max_h++;
			}

			timeList.add(min_h);
			timeList.add(max_h);

			Log.debug("^ EVENT: New Day: " + day.getName() + " " + min_h + "-"
					+ max_h);
			Log.debug("^ EVENT:     RAW:" + day.getRunningTime().toString());

			getWidgetConfig().getScheduleCfg().addEventDayBoundary(
					day.getName(), min_h, max_h);
		}

		// Start and end hours are sorted together, so the first is the earliest start and the last
		// is the latest end; with no days, no global boundary is set.
		Collections.sort(timeList);

		if (timeList.size() > 0) {
			int lowVal = timeList.get(0);
			int highVal = timeList.get(timeList.size() - 1);
			Log.debug("^ EVENT: Global Values: " + lowVal + "-" + highVal);
			getWidgetConfig().getScheduleCfg().setGlobalDayBoundary(lowVal,
					highVal);
		}
	}

	@Override
	public void showIndicator(boolean show) {
		getActionbar().showAction(GenieActionbar.ACTION.INDICATOR_LEFT, show);
	}

	private void startFilterActivity() {
		final Intent intent = new Intent(CalendarTabsActivity.this,
				SessionFilterActivity.class);
		final Bundle b = new Bundle();

		int position = getTabHost().getCurrentTab();
		mCursorDays.moveToPosition(position);
		// Updates mDayId from the current tab, so a relaunch from onActivityResult returns to the
		// day the filter was opened on.
		mDayId = mCursorDays.getString(mCursorDays.getColumnIndex("name"));

		b.putString("day_id", mDayId);
		b.putBoolean("is_favorite", true);

		b.putStringArrayList("filter_categories_extra",
				mFilterList);

		b.putString("filter_type_extra",
				"sessions");

		intent.putExtras(b);
		startActivityForResult(intent, RETURN_CODE_FILTER);
	}

}
