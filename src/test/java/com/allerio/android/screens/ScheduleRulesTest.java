/*
 * Checks the schedule rules below the screens: day bounds and tab labels from the event days, how
 * the calendar grid places session blocks, queries over all days, and how a wrapped row builds its
 * details intent. Screens are opened through ScheduleScreensTest's openModule and start, with the
 * real tab shadows, so the tab host fills and its current activity is the first day's grid. Block
 * positions are read as FrameLayout layout params keyed by block title, in pixels based on 60dip
 * per hour.
 */
package com.allerio.android.screens;

import static com.allerio.android.screens.ScheduleScreensTest.openModule;
import static com.allerio.android.screens.ScheduleScreensTest.start;
import static com.allerio.android.screens.ScheduleScreensTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.ServerTestBase;
import com.allerio.android.activities.downloads.DownloadableDetailsActivity;
import com.allerio.android.activities.sessions.CalendarActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.container.GenericEntityWrapper;
import com.allerio.android.container.Track;
import com.allerio.android.ui.ObservableScrollView;
import com.allerio.android.ui.PageControl;
import com.allerio.android.ui.SwipeView;
import com.allerio.android.ui.calendar.BlockHeaderView;
import com.allerio.android.ui.calendar.BlockView;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.utils.managers.CalendarManager;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.widgets.ScheduleConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * The rules under the schedule screens: day bounds and tab labels from the event days, grid
 * placement, and entity-to-details routing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScheduleRealTabs.RealTabHost.class, ScheduleRealTabs.RealTabSpec.class,
        ScheduleRealTabs.RealTabActivity.class, ScheduleRealTabs.TabContents.class})
public class ScheduleRulesTest extends ServerTestBase {

    // Walks the whole decor view for BlockViews and leaves out BlockHeaderView track headers. A
    // later block with a title already seen replaces the earlier one in the map.
    private static Map<String, FrameLayout.LayoutParams> blocks(Activity a) {
        Map<String, FrameLayout.LayoutParams> out = new HashMap<String, FrameLayout.LayoutParams>();
        for (BlockView b : views(a.getWindow().getDecorView(), BlockView.class, new ArrayList<BlockView>())) {
            if (!(b instanceof BlockHeaderView)) {
                out.put(b.getTitle(), (FrameLayout.LayoutParams) b.getLayoutParams());
            }
        }
        return out;
    }

    // Times fall on 14 December 2026: at("09:30") parses "2026-12-14 09:30:00".
    private static long at(String time) {
        return UIUtils.parseTime("2026-12-14 " + time + ":00");
    }

    /** Hours one before the day's start to one after its end (rounded up); labels short day and date. */
    @Test
    public void eventDaysGiveTheGridHoursAndTabLabels() {
        CalendarTabsActivity tabs = start(openModule(GenieWidget.SCHEDULE));
        ScheduleConfig cfg = tabs.getWidgetConfig().getScheduleCfg();
        // Each pair holds the first and last grid hour, read for one event day at a time.
        assertEquals(new Pair<Integer, Integer>(7, 19), cfg.getDayBoundary("2026-12-14"));
        assertEquals(new Pair<Integer, Integer>(8, 18), cfg.getDayBoundary("2027-01-15"));
        assertEquals(new Pair<Integer, Integer>(8, 19), cfg.getDayBoundary("2027-01-31"));
        assertEquals(new Pair<Integer, Integer>(7, 19), cfg.getDayBoundary("2027-02-01"));
        // Tab 0 is 14 December 2026, a Monday: line one holds the short day name and line two
        // month/day.
        TextView line1 = (TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.baseui_tab_line1);
        TextView line2 = (TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.baseui_tab_line2);
        assertEquals("Mon", line1.getText().toString());
        assertEquals("12/14", line2.getText().toString());
    }

    /** Blocks sit at their hour in their track's column; overlapping blocks share the column. */
    @Test
    public void gridPlacesBlocksByTimeTrackAndOverlap() {
        // The tab host's current activity is the CalendarActivity that TabContents started for the
        // first day.
        CalendarActivity grid = (CalendarActivity) start(openModule(GenieWidget.SCHEDULE)).getLocalActivityManager().getCurrentActivity();
        // One hour of grid height in pixels; every top margin and height below is a multiple of
        // it.
        int hour = UIUtils.dipToPixels(60, grid);
        Map<String, FrameLayout.LayoutParams> shown = blocks(grid);
        FrameLayout.LayoutParams keynote = shown.get("Opening keynote: Cities in winter");
        FrameLayout.LayoutParams workshop = shown.get("Workshop: Designing for cold hands");
        // Margins count from the grid's first hour, 7 on this day. The keynote at 2*hour starts at
        // 9:00 and lasts an hour in column 0; the workshop at 4*hour starts at 11:00, runs 90
        // minutes (hour*3/2) and sits one column to the right.
        assertEquals(Arrays.asList(2 * hour, hour, 0), Arrays.asList(keynote.topMargin, keynote.height, keynote.leftMargin));
        assertEquals(Arrays.asList(4 * hour, hour * 3 / 2, keynote.width), Arrays.asList(workshop.topMargin, workshop.height, workshop.leftMargin));

        // A fresh manager with only the Innovation track, attached to the grid's own swipe view;
        // its header view is null, so no headers come into play here.
        CalendarManager m = new CalendarManager(grid, Arrays.asList(new Track("Innovation", 1, "#1E88E5")), "2026-12-14");
        SwipeView body = (SwipeView) grid.findViewById(R.id.swipe_view);
        m.attachToSwipeView(body, (PageControl) grid.findViewById(R.id.page_control), null,
                (ObservableScrollView) grid.findViewById(R.id.margin_time_scroll), null);
        // A runs 9:00–10:00 and B runs 9:30–10:30, so they overlap and each takes half the page
        // width, with B on the right. C starts at 10:30 when B ends, so it overlaps nothing and
        // gets the full width.
        m.addScheduleSessionBlock(grid, 1, "Innovation", "A", at("09:00"), at("10:00"), "#1E88E5", false, 0);
        m.addScheduleSessionBlock(grid, 2, "Innovation", "B", at("09:30"), at("10:30"), "#1E88E5", false, 0);
        m.addScheduleSessionBlock(grid, 3, "Innovation", "C", at("10:30"), at("11:00"), "#1E88E5", false, 0);
        // D names a track this manager does not have, so no block is added; Coffee has no track
        // and spans the full width.
        m.addScheduleSessionBlock(grid, 4, "Unknown", "D", at("12:00"), at("13:00"), "#1E88E5", false, 0);
        m.addScheduleSessionBlock(grid, 5, null, "Coffee", at("16:00"), at("16:30"), "#000000", false, 2);
        int w = body.getPageWidth();
        shown = blocks(grid);
        assertEquals(Arrays.asList(0, w / 2), Arrays.asList(shown.get("A").leftMargin, shown.get("A").width));
        assertEquals(Arrays.asList(w / 2, w / 2), Arrays.asList(shown.get("B").leftMargin, shown.get("B").width));
        // C's top is 3.5 hours, 10:30 minus the 7:00 grid start; Coffee's 9 hours below is 16:00
        // minus 7:00.
        assertEquals(Arrays.asList(0, w, 7 * hour / 2), Arrays.asList(shown.get("C").leftMargin, shown.get("C").width, shown.get("C").topMargin));
        assertNull(shown.get("D"));
        assertEquals(Arrays.asList(w, 9 * hour), Arrays.asList(shown.get("Coffee").width, shown.get("Coffee").topMargin));

        // Each track gets its header, also one whose colour is not valid hex.
        SwipeView header = (SwipeView) grid.findViewById(R.id.swipe_view_header);
        // A second manager, this one with two tracks and a header view, so that addHeaderBlocks
        // has a place to put them.
        CalendarManager headed = new CalendarManager(grid, Arrays.asList(new Track("Innovation", 1, "#1E88E5"),
                new Track("Design", 2, "#E5393O")), "2026-12-14");
        headed.attachToSwipeView(body, (PageControl) grid.findViewById(R.id.page_control), header,
                (ObservableScrollView) grid.findViewById(R.id.margin_time_scroll), null);
        headed.addHeaderBlocks();
        List<String> headers = new ArrayList<String>();
        // Headers are collected in view order, which must match the order the tracks were given.
        for (BlockHeaderView h : views(header, BlockHeaderView.class, new ArrayList<BlockHeaderView>())) {
            headers.add(h.getTitle());
        }
        assertEquals(Arrays.asList("Innovation", "Design"), headers);
    }

    /** Without a day: a track's sessions of every day, the agenda's tracks, the calendar's hours with no meetings. */
    @Test
    public void queriesOverAllDaysTakeATrackOrTheAgenda() {
        loadEvent();
        Application app = RuntimeEnvironment.getApplication();
        GenieConnectDatabase db = DataStoreSingleton.getInstance(app).getDB();
        List<String> names = new ArrayList<String>();
        // A null day with a track name returns that track's sessions over all days, in the order
        // listed.
        EasyCursor c = db.getSchedule().getSchedule(null, "Innovation", false);
        // When moveToFirst returns false, the loop ends at once, so an empty cursor gives an empty
        // list.
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            names.add(c.getString("name"));
        }
        c.close();
        assertEquals(Arrays.asList("Opening keynote: Cities in winter", "Panel: Light, heat and energy"), names);
        // The calendar limits come back as the pair 09:00:00 and 17:00:00.
        assertEquals(Arrays.asList("09:00:00", "17:00:00"), Arrays.asList(db.getSessionsDb().getSessionCalendarLimits(true)));

        // Session 1003 is favourited under the config's namespace; getTracks with no day then
        // returns a single row, for Innovation.
        db.getUdm().favorite(app, "sessions", 1003, DataStoreSingleton.getInstance(app).getConfig(app).getNamespace(), Udm.FavouriteAction.ADD);
        c = db.getSessionsDb().getTracks(null, true);
        assertEquals("Innovation|1", c.getString("track") + "|" + c.getCount());
        c.close();
    }

    /** A wrapped row gives its details screen's intent without starting it (no double launch). */
    @Test
    public void wrappedEntityGivesItsDetailsIntentOnly() {
        CalendarTabsActivity tabs = start(openModule(GenieWidget.SCHEDULE));
        EasyCursor c = tabs.getDatabase().getDownloadablesDb().getDownloadable(5001);
        c.moveToFirst();
        // generateDetailsIntent only builds the intent, and the null next-started activity shows
        // that nothing was launched.
        Intent open = new GenericEntityWrapper(tabs, GenieEntity.DOWNLOADABLE, c).generateDetailsIntent(tabs);
        assertNull(shadowOf((Activity) tabs).getNextStartedActivity());
        assertEquals(DownloadableDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The -1 default makes a missing entity_id extra fail the check.
        assertEquals(5001L, open.getLongExtra("entity_id", -1));
        // For a NOTE entity, the same cursor yields no intent.
        assertNull(new GenericEntityWrapper(tabs, GenieEntity.NOTE, c).generateDetailsIntent(tabs));
    }
}
