/*
 * Tests the schedule's button that adds an unavailable block, and follows the block from creation
 * to the My agenda view. Each test opens the calendar tabs through the dashboard, clicks the title
 * action, fills the time pickers on the screen it opens and saves. The first test runs the live
 * sync service that saving starts, then reads block titles from the My agenda view tree. The
 * second test changes the tab first, and checks that the block's day follows the open tab and that
 * a reversed time range is refused.
 */
package com.allerio.android.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allerio.android.R;
import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.networking.v2.MakeUnavailableActivity;
import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.screens.ScheduleRealTabs;
import com.allerio.android.ui.calendar.BlockHeaderView;
import com.allerio.android.ui.calendar.BlockView;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.services.lss.LiveSyncService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * These ScheduleRealTabs shadows stand in for the tab host, tab spec and tab activity classes, so
 * that the calendar tabs can host their content under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScheduleRealTabs.RealTabHost.class, ScheduleRealTabs.RealTabSpec.class,
        ScheduleRealTabs.RealTabActivity.class, ScheduleRealTabs.TabContents.class})
public class ScheduleActionsTest extends ActionsTestBase {

    // Clears the services the dashboard started on setup, so that a later getNextStartedService
    // returns the sync started by saving. It then opens the requested widget's module and returns
    // the CalendarTabsActivity that this starts.
    private static CalendarTabsActivity schedule(GenieWidget widget) {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dash).clearStartedServices();
        Navigation.openWidget(dash, dash.getWidgetConfig().getModule(dash, widget));
        return started(dash, CalendarTabsActivity.class).get();
    }

    // Walks the view tree depth first and collects titles in layout order; BlockHeaderView is a
    // BlockView too, so headers are excluded by name.
    private static void blockTitles(View v, List<String> out) {
        if (v instanceof BlockView && !(v instanceof BlockHeaderView)) {
            out.add(((BlockView) v).getTitle());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            blockTitles(((ViewGroup) v).getChildAt(i), out);
        }
    }

    // Sets the hour on both pickers and zeroes their minutes, then saves and idles so that the
    // posted work finishes before the caller asserts.
    private static void save(MakeUnavailableActivity make, int from, int to) {
        for (int id : new int[] {R.id.unavailable_from, R.id.unavailable_to}) {
            ((TimePicker) make.findViewById(id)).setHour(id == R.id.unavailable_from ? from : to);
            ((TimePicker) make.findViewById(id)).setMinute(0);
        }
        make.onSaveClick(new View(make));
        idle();
    }

    /** The schedule's action opens the open day's screen; an unavailable block made there is sent, synced back and shown in My agenda. */
    @Test
    public void unavailableBlockShowsInMyAgenda() throws Exception {
        loadEvent();
        login();
        CalendarTabsActivity tabs = schedule(GenieWidget.SCHEDULE);
        View unavailable = tabs.findViewById(R.id.btn_title_content_new);
        assertEquals(View.VISIBLE, unavailable.getVisibility());
        unavailable.performClick();
        MakeUnavailableActivity make = started(tabs, MakeUnavailableActivity.class).get();
        // With no tab changed, the screen opened is for the first tab's day.
        assertEquals("2026-12-14", make.getIntent().getStringExtra("day_id"));
        ((TextView) make.findViewById(R.id.unavailable_title)).setText("Lunch with Ben");
        // 13 to 14 becomes runningTime from 2026-12-14T13:00:00Z to 2026-12-14T14:00:00Z in the
        // kept agendaitems JSON below.
        save(make, 13, 14);
        assertTrue(make.isFinishing());
        assertTrue(kept("agendaitems"), kept("agendaitems").contains("{\"name\":\"Lunch with Ben\",\"type\":\"adhoc\",\"eventDay\":"
                + "{\"name\":\"2026-12-14\"},\"runningTime\":{\"from\":\"2026-12-14T13:00:00Z\",\"to\":\"2026-12-14T14:00:00Z\"}"));
        // The sync intent is the next started service only because schedule() cleared the
        // dashboard's services beforehand.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LiveSyncService.class.getName(), sync.getComponent().getClassName());
        // Runs the intent on the test thread, so the sync finishes before My agenda is opened.
        Robolectric.buildIntentService(LiveSyncService.class, sync).create().handleIntent();
        idle();

        CalendarTabsActivity agenda = schedule(GenieWidget.MY_AGENDA);
        List<String> titles = new ArrayList<String>();
        // Reads only the My agenda tab's current child activity, whose decor view holds the
        // blocks.
        blockTitles(agenda.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), titles);
        // The existing session comes before the new block, in the order the view tree lays them
        // out.
        assertEquals("[Workshop: Designing for cold hands, Lunch with Ben]", titles.toString());
    }

    /** The block is for the day whose tab is open, and one that ends before it starts is refused. */
    @Test
    public void unavailableBlockIsForTheOpenDayAndEndsAfterItStarts() throws Exception {
        loadEvent();
        login();
        CalendarTabsActivity tabs = schedule(GenieWidget.SCHEDULE);
        // Tab 1 is the second day, so the screen receives 2027-01-15 instead of 2026-12-14.
        tabs.getTabHost().setCurrentTab(1);
        tabs.findViewById(R.id.btn_title_content_new).performClick();
        MakeUnavailableActivity make = started(tabs, MakeUnavailableActivity.class).get();
        assertEquals("2027-01-15", make.getIntent().getStringExtra("day_id"));
        // From 14 to 13 ends before it starts: a toast names the error, the screen stays open and
        // nothing adhoc is kept.
        save(make, 14, 13);
        assertEquals(make.getString(R.string.adapters_end_before_start), ShadowToast.getTextOfLatestToast());
        assertFalse(make.isFinishing());
        assertFalse(kept("agendaitems"), kept("agendaitems").contains("adhoc"));
    }
}
