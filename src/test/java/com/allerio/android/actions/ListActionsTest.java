/*
 * Checks the exhibitor list screens under Robolectric, with SearchManager shadowed so that each
 * search a screen starts is recorded as a string instead of being shown. After loadEvent, the test
 * opens the Exhibitors module and checks the Featured list and both tab titles. It then counts the
 * recorded searches as the title button is clicked and as a list screen is started with the
 * request-search extra. The recorded list is static and shared across tests, so the test clears it
 * before it counts.
 */
package com.allerio.android.actions;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabWidget;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.exhibitors.ExhibitorTabsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListActionsTest.Searches.class)
public class ListActionsTest extends ActionsTestBase {

    /** Records the searches screens start: "screen class:search_target". */
    @Implements(SearchManager.class)
    public static class Searches {
        /**
         * Static, so the shadow instance Robolectric creates and the test body read and write the
         * same list; it keeps entries between tests until cleared.
         */
        static final List<String> STARTED = new ArrayList<String>();

        @Implementation
        protected void startSearch(String query, boolean select, ComponentName from, Bundle appData, boolean global) {
            // Expects both from and appData to be non-null; each entry joins the starting screen's
            // short class name and the search_target int, for example
            // ".activities.exhibitors.ExhibitorListActivity:1".
            STARTED.add(from.getShortClassName() + ":" + appData.getInt("search_target"));
        }
    }

    /**
     * The exhibitors module has A-Z and Featured tabs, Featured showing only featured
     * exhibitors; search, asked for by the caller or the button, is for exhibitors.
     */
    @Test
    public void featuredListAndItsExhibitorSearch() {
        loadEvent();
        // Clears the record first, so the exact-string and size assertions below count only this
        // test's searches.
        Searches.STARTED.clear();
        ExhibitorTabsActivity tabs = openModule("Exhibitors", ExhibitorTabsActivity.class);
        assertEquals("Aurora Lamps|", rows(exhibitors(tabs, "featured").getListView()));
        TabWidget titles = tabs.getTabWidget();
        assertEquals(2, titles.getTabCount());
        assertEquals("A-Z", ((TextView) titles.getChildTabViewAt(0).findViewById(R.id.baseui_tab_line1)).getText().toString());
        assertEquals("Featured", ((TextView) titles.getChildTabViewAt(1).findViewById(R.id.baseui_tab_line1)).getText().toString());
        tabs.findViewById(R.id.btn_title_search).performClick();
        // One entry with target 1 shows that the button started its search from the list activity
        // inside the tabs, aimed at exhibitors.
        assertEquals("[.activities.exhibitors.ExhibitorListActivity:1]", Searches.STARTED.toString());

        Intent asked = new Intent(RuntimeEnvironment.getApplication(), ExhibitorListActivity.class)
                .putExtra(ExhibitorListActivity.REQUEST_SEARCH_EXTRA, true);
        ActivityController<ExhibitorListActivity> c = Robolectric.buildActivity(ExhibitorListActivity.class, asked).setup();
        // Setting up a list screen whose intent carries REQUEST_SEARCH_EXTRA starts a search by
        // itself, so the count goes from 1 to 2 with no click.
        assertEquals(2, Searches.STARTED.size());
        c.get().findViewById(R.id.btn_title_search).performClick();
        assertEquals(3, Searches.STARTED.size());
        // A pause and resume must not start the requested search a second time, so the count stays
        // at 3.
        c.pause().resume();
        assertEquals(3, Searches.STARTED.size());
    }
}
