/*
 * Drives the schedule screens through the real dashboard under Robolectric, with the tab shadows
 * named in the class configuration, against the event the server test base loads. Most tests go
 * through openModule, which returns the intent the dashboard starts; start then turns that intent
 * into a CalendarTabsActivity, and the test inspects the child activity behind the selected tab.
 * views walks a screen's view tree, and blockTitles and the list lookups build on it. details
 * reduces the meeting details screen to one string, so that grid taps and list taps can be checked
 * against the same expected list.
 */
package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.ServerTestBase;
import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.networking.v2.MeetingDetailsActivity;
import com.allerio.android.activities.sessions.CalendarActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.activities.sessions.ScheduleDayActivity;
import com.allerio.android.activities.sessions.SessionDetailsActivity;
import com.allerio.android.ui.calendar.BlockHeaderView;
import com.allerio.android.ui.calendar.BlockView;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.services.lss.LiveSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The schedule screens as the dashboard opens them, over the event loaded from the server
 * replacement (days 2026-12-14, 2027-01-15, 2027-01-31; day one: 1001 Innovation 09-10, 1002
 * Design 11-12:30).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScheduleRealTabs.RealTabHost.class, ScheduleRealTabs.RealTabSpec.class,
        ScheduleRealTabs.RealTabActivity.class, ScheduleRealTabs.TabContents.class})
public class ScheduleScreensTest extends ServerTestBase {

    /** Loads the event (once per test) and opens the dashboard module; gives the intent it starts. */
    static Intent openModule(GenieWidget widget) {
        // The eventdays row count serves as the loaded flag: a test that calls loadEvent itself
        // leaves it non-zero, so the event is not loaded a second time here.
        if (countRows(RuntimeEnvironment.getApplication(), "eventdays") == 0) {
            loadEvent();
        }
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Asks the dashboard's widget configuration for the module behind the widget and opens it
        // as a tap would; only the resulting intent is kept.
        Navigation.openWidget(dash, dash.getWidgetConfig().getModule(dash, widget));
        // getNextStartedActivity reads the intent Robolectric recorded instead of launching it, so
        // the caller decides whether and how to start the screen.
        return shadowOf(dash).getNextStartedActivity();
    }

    /** Logs Anna in, as the login screen does, and stars the session on its details screen. */
    static void favouriteSessionAsVisitor(long id) {
        Application app = RuntimeEnvironment.getApplication();
        // A null login fails the test at once, so the favourite below cannot go out as a guest.
        assertNotNull(VisitorLoginManager.login(app, "anna.berg@example.com", "winter2026"));
        // The details screen finds the session through the entity_id extra; onFavouriteClick gets
        // a null view, so the handler must not depend on the clicked view.
        Robolectric.buildActivity(SessionDetailsActivity.class,
                new Intent(app, SessionDetailsActivity.class).putExtra("entity_id", id)).setup().get().onFavouriteClick(null);
    }

    static CalendarTabsActivity start(Intent intent) {
        // setup runs create, start and resume, so the tab host and its first day's child activity
        // exist before the caller inspects them.
        return Robolectric.buildActivity(CalendarTabsActivity.class, intent).setup().get();
    }

    // Depth-first and pre-order: the root is tested before its children, and children in index
    // order, so get(0) in the tests is the first match in layout order. Matches nested inside a
    // match are collected too. The list passed in is filled and returned, which is why callers
    // pass a fresh one.
    static <T extends View> List<T> views(View root, Class<T> cls, List<T> out) {
        if (cls.isInstance(root)) {
            out.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), cls, out);
            }
        }
        return out;
    }

    private static List<String> blockTitles(Activity day) {
        List<String> titles = new ArrayList<String>();
        for (BlockView b : views(day.getWindow().getDecorView(), BlockView.class, new ArrayList<BlockView>())) {
            // Headers are themselves BlockViews, so they are skipped and only session or item
            // blocks give titles, in layout order.
            if (!(b instanceof BlockHeaderView)) {
                titles.add(b.getTitle());
            }
        }
        return titles;
    }

    /** A tab per day, day one as a grid (no make-unavailable action for a guest); the toggle reopens it as lists. */
    @Test
    public void scheduleHasATabPerDayAndTogglesGridToList() {
        // The first day is selected on open, so the grid shows day one with sessions 1001 and
        // 1002.
        CalendarTabsActivity tabs = start(openModule(GenieWidget.SCHEDULE));
        TabHost host = tabs.getTabHost();
        assertEquals(3, host.getTabWidget().getTabCount());
        assertEquals("2026-12-14", host.getCurrentTabTag());
        // No visitor is logged in at this point, and the title bar's new-item button is hidden for
        // a guest.
        assertEquals(View.GONE, tabs.findViewById(R.id.btn_title_content_new).getVisibility());
        // Each tab's content is a child activity held by the local activity manager;
        // getCurrentActivity gives the one behind the selected tab.
        Activity grid = tabs.getLocalActivityManager().getCurrentActivity();
        assertTrue(grid instanceof CalendarActivity);
        List<String> titles = blockTitles(grid);
        assertEquals(Arrays.asList("Opening keynote: Cities in winter", "Workshop: Designing for cold hands"), titles);

        // Index 2 is the third day, 2027-01-31, which holds only the closing session.
        host.setCurrentTab(2);
        assertEquals(Arrays.asList("Closing session"), blockTitles(tabs.getLocalActivityManager().getCurrentActivity()));

        // The agenda button carries the selected day over: after the switch to the third tab, the
        // started intent names that day and asks for favourites only.
        tabs.onAgendaClick(null);
        Intent agenda = shadowOf((Activity) tabs).getNextStartedActivity();
        assertTrue(agenda.getBooleanExtra(CalendarTabsActivity.FILTER_FAVORITE_EXTRA, false));
        assertEquals("2027-01-31", agenda.getStringExtra(CalendarTabsActivity.DAY_ID_EXTRA));

        // The toggle keeps the selected day too; starting its recorded intent as a new tabs screen
        // gives lists, a ScheduleDayActivity, instead of the grid.
        tabs.onToggleClick(null);
        Intent toggle = shadowOf((Activity) tabs).getNextStartedActivity();
        assertEquals("2027-01-31", toggle.getStringExtra(CalendarTabsActivity.DAY_ID_EXTRA));
        CalendarTabsActivity lists = start(toggle);
        assertTrue(lists.getLocalActivityManager().getCurrentActivity() instanceof ScheduleDayActivity);
    }

    /** A category filter returned by the filter screen disables the days without a match. */
    @Test
    public void categoryFilterDisablesDaysWithoutMatches() {
        CalendarTabsActivity tabs = start(openModule(GenieWidget.SCHEDULE));
        // The filter screen is never run; its intent is recorded, and a result is handed back
        // directly through receiveResult.
        tabs.onFilterClick(null);
        Intent filter = shadowOf((Activity) tabs).getNextStartedActivity();
        assertEquals("sessions", filter.getStringExtra("filter_type_extra"));
        Intent result = new Intent().putStringArrayListExtra("filter_categories_extra",
                new ArrayList<String>(Arrays.asList("Programme%%Workshops")));
        shadowOf((Activity) tabs).receiveResult(filter, Activity.RESULT_OK, result);
        // Applying a filter finishes this tabs screen and starts a new one with the filter in its
        // intent, which the next start picks up.
        assertTrue(tabs.isFinishing());

        CalendarTabsActivity filtered = start(shadowOf((Activity) tabs).getNextStartedActivity());
        // Only day one has a matching session, so its tab stays enabled; the other two days keep
        // their tabs but cannot be selected.
        assertTrue(filtered.getTabWidget().getChildTabViewAt(0).isEnabled());
        assertFalse(filtered.getTabWidget().getChildTabViewAt(1).isEnabled());
        assertFalse(filtered.getTabWidget().getChildTabViewAt(2).isEnabled());
    }

    /** A session starred on its details screen shows in my agenda, alone. */
    @Test
    public void myAgendaShowsTheStarredSession() {
        // Loaded explicitly because the favourite below needs the session stored before openModule
        // runs.
        loadEvent();
        favouriteSessionAsVisitor(1001);
        CalendarTabsActivity agenda = start(openModule(GenieWidget.MY_AGENDA));
        // My agenda opens the same tabs screen, set apart by the favourites-only extra.
        assertTrue(agenda.getIntent().getBooleanExtra(CalendarTabsActivity.FILTER_FAVORITE_EXTRA, false));
        Activity day = agenda.getLocalActivityManager().getCurrentActivity();
        assertEquals(Arrays.asList("Opening keynote: Cities in winter"), blockTitles(day));
        // Every block is clicked, headers included; the intent read after the loop must name the
        // starred session, 1001.
        for (BlockView b : views(day.getWindow().getDecorView(), BlockView.class, new ArrayList<BlockView>())) {
            b.performClick();
        }
        Intent details = shadowOf(day).getNextStartedActivity();
        assertEquals(SessionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1001L, details.getLongExtra("entity_id", -1));
    }

    /** Ben's confirmed meeting and ad hoc item, from the server, in My agenda's grid and list; a tap opens each one's details. */
    @Test
    public void myAgendaShowsTheMeetingAndTheAdhocItemAndOpensTheirDetails() {
        loadEvent();
        Application app = RuntimeEnvironment.getApplication();
        // Ben's agenda items and meetings exist only on the server, so nothing of his shows until
        // the sync below.
        assertNotNull(VisitorLoginManager.login(app, "ben@example.com", "frost2026"));
        // The user-data sync brings Ben's agenda items and meetings down.
        ServiceManager.doSyncLiveData(app, "agendaitems", "meetings");
        // doSyncLiveData only requests the service; building it from the recorded service intent
        // and calling handleIntent runs the sync synchronously on the test thread.
        Robolectric.buildIntentService(LiveSyncService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        Intent agenda = openModule(GenieWidget.MY_AGENDA);
        // Without a display-mode extra the day opens as a grid, the calendar activity.
        Activity grid = start(agenda).getLocalActivityManager().getCurrentActivity();
        assertEquals(Arrays.asList("Stand tour", "Call the site office"), blockTitles(grid));
        List<String> opened = new ArrayList<String>();
        for (BlockView b : views(grid.getWindow().getDecorView(), BlockView.class, new ArrayList<BlockView>())) {
            if (!(b instanceof BlockHeaderView)) {
                b.performClick();
                // Each tap's intent is taken right away, so the next block's tap is the next one
                // read.
                opened.add(details(shadowOf(grid).getNextStartedActivity()));
            }
        }
        // The ad hoc item has no location or status shown, so both fields add empty strings and
        // leave two trailing separators.
        assertEquals(Arrays.asList("Stand tour|Monday 14 December 2:00 PM to 2:30 PM|Hall B, stand 12|Confirmed",
                "Call the site office|Monday 14 December 4:00 PM to 4:30 PM||"), opened);

        // The same intent with the list display mode reopens My agenda as lists.
        ScheduleDayActivity day = (ScheduleDayActivity) start(agenda.putExtra(CalendarTabsActivity.DISPLAY_MODE_EXTRA,
                CalendarTabsActivity.DISPLAY_MODE_LIST)).getLocalActivityManager().getCurrentActivity();
        ListView byTime = (ListView) views(day.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        assertEquals(2, byTime.getAdapter().getCount());
        opened.clear();
        for (int i = 0; i < 2; i++) {
            // The id is read before the other row is bound, so the click must open item i even
            // though the adapter last built row 1 - i; for i = 0 row 1 is bound and row 0 is
            // clicked.
            long id = byTime.getAdapter().getItemId(i);
            // The other row is bound last, as when the list scrolls.
            byTime.getAdapter().getView(1 - i, null, byTime);
            byTime.performItemClick(null, i, id);
            opened.add(details(shadowOf(day).getNextStartedActivity()));
        }
        assertEquals(Arrays.asList("Stand tour|Monday 14 December 2:00 PM to 2:30 PM|Hall B, stand 12|Confirmed",
                "Call the site office|Monday 14 December 4:00 PM to 4:30 PM||"), opened);
    }

    /** What the details screen started with this intent shows: name, time, location and status. */
    private static String details(Intent intent) {
        // Fails unless the tap opened the meeting details screen, for meetings and ad hoc items
        // alike.
        assertEquals(MeetingDetailsActivity.class.getName(), intent.getComponent().getClassName());
        MeetingDetailsActivity d = Robolectric.buildActivity(MeetingDetailsActivity.class, intent).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.meeting_name, R.id.meeting_time, R.id.meeting_location, R.id.meeting_status}) {
            TextView v = d.findViewById(id);
            // Fields are joined with "|" and a field that is not VISIBLE adds an empty string, so
            // hidden fields still keep their place, e.g. "name|time||".
            shown.append(shown.length() > 0 ? "|" : "").append(v.getVisibility() == View.VISIBLE ? v.getText() : "");
        }
        return shown.toString();
    }

    /** Day one as lists; tapping a row opens that session's details. */
    @Test
    public void dayListsShowSessionsByTimeAndByTrackAndOpenTheTappedOne() {
        Intent intent = openModule(GenieWidget.SCHEDULE)
                .putExtra(CalendarTabsActivity.DISPLAY_MODE_EXTRA, CalendarTabsActivity.DISPLAY_MODE_LIST);
        ScheduleDayActivity day = (ScheduleDayActivity) start(intent).getLocalActivityManager().getCurrentActivity();
        ViewPager pager = day.getViewPager();
        // With no filter the day has two pages, by time and by track.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("By Track", pager.getAdapter().getPageTitle(1).toString());

        // The by-track ExpandableListView is also a ListView; the test takes get(0) to be the
        // by-time list, which comes first in the view tree.
        ListView byTime = (ListView) views(day.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        assertEquals(2, byTime.getAdapter().getCount());
        // Rows are ordered by start time, so row 1 is the later session, 1002, at 11:00.
        View row = byTime.getAdapter().getView(1, null, byTime);
        assertEquals("Workshop: Designing for cold hands", ((TextView) row.findViewById(com.allerio.android.R.id.name)).getText().toString());
        assertTrue(((TextView) row.findViewById(com.allerio.android.R.id.start)).getText().toString().startsWith("11:00"));

        ExpandableListView byTrack = views(day.getWindow().getDecorView(), ExpandableListView.class, new ArrayList<ExpandableListView>()).get(0);
        android.widget.ExpandableListAdapter tracks = byTrack.getExpandableListAdapter();
        // Day one has two track groups; group 1 holds only session 1002.
        assertEquals(2, tracks.getGroupCount());
        assertEquals(1, tracks.getChildrenCount(1));
        assertEquals(1002L, tracks.getChildId(1, 0));

        // Clicking row 1 must open session 1002, passing its id as entity_id.
        shadowOf(byTime).performItemClick(1);
        Intent details = shadowOf(day).getNextStartedActivity();
        assertEquals(SessionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1002L, details.getLongExtra("entity_id", -1));
    }

    /** With a category filter the day lists only the matching sessions, without a by-track tab. */
    @Test
    public void filteredDayListsOnlyMatchingSessions() {
        Intent intent = openModule(GenieWidget.SCHEDULE)
                .putExtra(CalendarTabsActivity.DISPLAY_MODE_EXTRA, CalendarTabsActivity.DISPLAY_MODE_LIST)
                .putStringArrayListExtra("filter_categories_extra", new ArrayList<String>(Arrays.asList("Programme%%Keynotes")));
        ScheduleDayActivity day = (ScheduleDayActivity) start(intent).getLocalActivityManager().getCurrentActivity();
        // The keynote filter leaves a single pager page, the by-time list, holding only session
        // 1001.
        assertEquals(1, day.getViewPager().getAdapter().getCount());
        ListView byTime = (ListView) views(day.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        assertEquals(1, byTime.getAdapter().getCount());
        assertEquals(1001L, byTime.getAdapter().getItemId(0));
    }
}
