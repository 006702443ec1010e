package com.allerio.android.actions;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;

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
        static final List<String> STARTED = new ArrayList<String>();

        @Implementation
        protected void startSearch(String query, boolean select, ComponentName from, Bundle appData, boolean global) {
            STARTED.add(from.getShortClassName() + ":" + appData.getInt("search_target"));
        }
    }

    /** The featured list shows only featured exhibitors; search, asked for by the caller or the button, is for exhibitors. */
    @Test
    public void featuredListAndItsExhibitorSearch() {
        loadEvent();
        Searches.STARTED.clear();
        Intent featured = new Intent(RuntimeEnvironment.getApplication(), ExhibitorListActivity.class)
                .putExtra(ExhibitorListActivity.FILTER_FEATURED_EXTRA, true)
                .putExtra(ExhibitorListActivity.REQUEST_SEARCH_EXTRA, true);
        ActivityController<ExhibitorListActivity> c = Robolectric.buildActivity(ExhibitorListActivity.class, featured).setup();
        assertEquals("Aurora Lamps|", rows(c.get().getListView()));
        assertEquals("[.activities.exhibitors.ExhibitorListActivity:1]", Searches.STARTED.toString());
        c.get().findViewById(R.id.btn_title_search).performClick();
        assertEquals(2, Searches.STARTED.size());
        c.pause().resume();
        assertEquals(2, Searches.STARTED.size());
    }
}
