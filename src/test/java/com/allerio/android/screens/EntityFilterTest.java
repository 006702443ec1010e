/*
 * Opens the agenda's session filter twice to show that a category choice survives a round trip.
 * The first pick is handed back to the schedule as its result, and the schedule starts a new
 * schedule screen. That screen's filter opens with the pick still checked, and the second pick
 * then returns both categories. The class runs with the four ScheduleRealTabs shadows in place.
 */
package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.allerio.android.activities.sessions.CalendarTabsActivity;
import com.allerio.android.activities.sessions.SessionFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScheduleRealTabs.RealTabHost.class, ScheduleRealTabs.RealTabSpec.class,
        ScheduleRealTabs.RealTabActivity.class, ScheduleRealTabs.TabContents.class})
public class EntityFilterTest extends EntityScreensTestBase {

    /**
     * The schedule's filter screen, opened by the schedule's filter button, shows one tab per parent
     * category with the current choice checked, and returns the picked categories as "parent%%child".
     */
    @Test
    public void sessionCategoryFilterReturnsPickedCategories() {
        loadEvent();
        CalendarTabsActivity schedule = openModule("Agenda", CalendarTabsActivity.class);
        schedule.onFilterClick(null);
        // peek leaves the intent queued, so started can still take it, and it can be passed to
        // receiveResult below.
        Intent open = shadowOf((Activity) schedule).peekNextStartedActivity();
        SessionFilterActivity filter = started(schedule, SessionFilterActivity.class).get();
        assertEquals("Programme|", tabs(filter));
        ListView list = list(filter, "Programme");
        assertEquals("Keynotes|Workshops|", rows(list));
        assertFalse(list.isItemChecked(0));
        list.setItemChecked(0, true);
        filter.onSearchClick(null);
        shadowOf((Activity) schedule).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        // Receiving the result makes the schedule start a fresh CalendarTabsActivity, and that
        // screen is the one used from here on.
        schedule = started(schedule, CalendarTabsActivity.class).get();
        schedule.onFilterClick(null);
        filter = started(schedule, SessionFilterActivity.class).get();
        list = list(filter, "Programme");
        assertTrue(list.isItemChecked(0));
        list.setItemChecked(1, true);
        filter.onSearchClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        // Both checked rows come back in list order, each written as the parent "Programme", then
        // "%%", then the child's name.
        assertEquals(Arrays.asList("Programme%%Keynotes", "Programme%%Workshops"), result.getStringArrayListExtra("filter_categories_extra"));
        assertEquals("sessions", result.getStringExtra("filter_type_extra"));
    }
}
