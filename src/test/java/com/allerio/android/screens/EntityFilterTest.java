package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.allerio.android.activities.sessions.SessionFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EntityFilterTest extends EntityScreensTestBase {

    /**
     * J12: the schedule's filter screen, opened with the extras CalendarTabsActivity.startFilterActivity
     * sends (Robolectric's TabHost cannot build that screen), shows one tab per parent category with
     * the current choice checked, and returns the picked categories as "parent%%child".
     */
    @Test
    public void sessionCategoryFilterReturnsPickedCategories() {
        loadEvent();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SessionFilterActivity.class)
                .putExtra("day_id", "2026-12-14").putExtra("is_favorite", true).putExtra("filter_type_extra", "sessions")
                .putStringArrayListExtra("filter_categories_extra", new ArrayList<String>(Arrays.asList("Programme%%Keynotes")));
        SessionFilterActivity filter = Robolectric.buildActivity(SessionFilterActivity.class, open).setup().get();
        assertEquals("Programme|", tabs(filter));
        ListView list = list(filter, "Programme");
        assertEquals("Keynotes|Workshops|", rows(list));
        assertTrue(list.isItemChecked(0));
        list.setItemChecked(1, true);
        filter.onSearchClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(Arrays.asList("Programme%%Keynotes", "Programme%%Workshops"), result.getStringArrayListExtra("filter_categories_extra"));
        assertEquals("sessions", result.getStringExtra("filter_type_extra"));
    }
}
