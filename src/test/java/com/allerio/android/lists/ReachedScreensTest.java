/*
 * Tests screens reached from entity details, the floor plan and search. aurora() loads the event
 * and opens exhibitor 3001's details. clickRowWith finds a details tab by its title, searches the
 * first ListView on that page for a row holding a given view id, and clicks it. awaitStarted polls
 * for a launch that happens asynchronously, while started reads one that has already happened.
 * search() builds a search intent, optionally narrowed by a search_target in APP_DATA, and waits
 * until the search has run.
 */
package com.allerio.android.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieEntityDetailsActivity;
import com.allerio.android.activities.downloads.DownloadableDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.mapping.FloorPlanActivity;
import com.allerio.android.activities.notes.NoteEditActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.activities.search.SearchActivity;
import com.allerio.android.adapters.base.ViewPagerAdapter;
import com.allerio.android.db.DbTestSupport;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Floor plan, downloadables from details screens, search. */
@RunWith(RobolectricTestRunner.class)
public class ReachedScreensTest extends ScreenTestBase {

    /**
     * getEntityDetailsIntent returns a wrapper, and getIntent unwraps it. start then builds the
     * activity named in the intent's component.
     */
    private static ExhibitorDetailsActivity aurora() {
        loadEvent();
        return start(GenieIntentFactory.getEntityDetailsIntent(RuntimeEnvironment.getApplication(), GenieEntity.EXHIBITOR, 3001, null).getIntent());
    }

    /**
     * Depth-first search: returns v if it is a ListView, otherwise the first ListView found among
     * its children in order, or null. The instanceof check in the loop condition ends the loop at
     * once for views that are not groups.
     */
    private static ListView firstList(final View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final ListView l = firstList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Clicks the row of the details tab that holds a view with this id. */
    private static void clickRowWith(final GenieEntityDetailsActivity a, final String tab, final int id) {
        // Walks every page and compares each title to the tab text. getItem(p) yields the page's
        // view, which is searched for its first list.
        final ViewPagerAdapter pages = (ViewPagerAdapter) a.getViewPager().getAdapter();
        for (int p = 0; p < pages.getCount(); p++) {
            if (pages.getPageTitle(p).toString().equals(tab)) {
                final ListView list = firstList(pages.getItem(p));
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Rows are built fresh through getView with no recycled view, not taken from
                    // the screen, so each one exists even if it is off-screen.
                    final View row = list.getAdapter().getView(i, null, list);
                    // If the row itself has the id, it gets an item click on the list with its id.
                    // Otherwise the child view, such as a button, is clicked directly. Either way
                    // it must be visible first.
                    final View target = row.getId() == id ? row : row.findViewById(id);
                    if (target != null) {
                        assertEquals(View.VISIBLE, target.getVisibility());
                        if (target == row) {
                            list.performItemClick(row, i, list.getItemIdAtPosition(i));
                        } else {
                            target.performClick();
                        }
                        return;
                    }
                }
            }
        }
        // Reached only when no tab with that title had a row holding the id.
        throw new AssertionError("no row with " + id + " on " + tab);
    }

    private static Intent awaitStarted(final android.app.Activity a) {
        // A one-element array lets the lambda keep the intent it polled, since a lambda can only
        // capture locals that are effectively final.
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(final android.app.Activity a, final int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A stand's map button opens the floor plan on it; on the map-picking list, the first of two stands. */
    @Test
    public void exhibitorMapButtonOpensFloorPlanOnItsStand() throws Exception {
        final ExhibitorDetailsActivity a = aurora();
        // The map button on the Info tab must open the floor plan with map_id 4001. The -1 default
        // makes a missing extra fail.
        clickRowWith(a, a.getString(R.string.info), R.id.btn_map);
        final Intent map = awaitStarted(a);
        assertEquals(4001L, map.getLongExtra("map_id", -1));
        final FloorPlanActivity plan = start(map);
        // The floor plan opens with the overlay showing Aurora Lamps. Its details button then
        // leads back to ExhibitorDetailsActivity with entity_id 3001.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.floor_plan_overlay).getVisibility());
        assertEquals("Aurora Lamps", text(plan, R.id.exhibitor_name));
        plan.findViewById(R.id.btn_exhibitor_details).performClick();
        final Intent details = started(plan);
        assertEquals(ExhibitorDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3001L, details.getLongExtra("entity_id", -1));

        // Adds an exhibitor with two stands, listed A14 first. The list is opened with
        // OPEN_MAPPING_ON_ITEM_CLICK, so a row click opens the map rather than details.
        DbTestSupport.persist(GenieEntity.EXHIBITOR, "{id: 3004, name: 'Polar Duo', locations: [{name: 'Stand A14'}, {name: 'Stand A12'}]}");
        final ExhibitorListActivity list = start(new Intent(RuntimeEnvironment.getApplication(), ExhibitorListActivity.class)
                .putExtra(ExhibitorListActivity.OPEN_MAPPING_ON_ITEM_CLICK, true));
        // The test expects Polar Duo at position 2 and clicks it with its entity id 3004.
        final Cursor row = (Cursor) list.getListView().getItemAtPosition(2);
        assertEquals("Polar Duo", row.getString(row.getColumnIndex("name")));
        list.getListView().performItemClick(null, 2, 3004);
        final Intent two = awaitStarted(list);
        // With two stands, the map opens on 4001 showing the first listed stand, A14, not A12.
        assertEquals(4001L, two.getLongExtra("map_id", -1));
        assertEquals("Stand A14", text(start(two), R.id.exhibitor_location));
    }

    @Test
    public void overlayListsSharedStandsAndTellsWhenNothingIsThere() {
        loadEvent();
        final Supplier<Intent> at = () -> new Intent(RuntimeEnvironment.getApplication(), FloorPlanActivity.class);
        // Stand A14 is shared, so the overlay lists both exhibitors. Clicking position 1 must hide
        // the list and show Snowline Gear.
        final FloorPlanActivity shared = start(at.get().putExtra("map_id", 4001L).putExtra("location", "Stand A14"));
        final ListView list = (ListView) shared.findViewById(R.id.list_exhibitor_details);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // Runs the work the click posted to the main looper before the checks.
        idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Snowline Gear", text(shared, R.id.exhibitor_name));
        final CheckBox star = (CheckBox) shared.findViewById(R.id.exhibitor_fav);
        // Starring while logged out must start LoginActivity and leave the box unchecked. After
        // login the same click checks it and writes exactly one favouriteexhibitors row.
        star.performClick();
        assertEquals(LoginActivity.class.getName(), started(shared).getComponent().getClassName());
        assertFalse(star.isChecked());
        VisitorLoginManager.login(shared, "anna.berg@example.com", "winter2026");
        star.performClick();
        assertTrue(star.isChecked());
        assertEquals(1, countRows(shared, "favouriteexhibitors"));

        // Showing a starred stand sets the star without asking for a login or writing again.
        VisitorLoginManager.logout(shared);
        // This time the intent has no map_id. After logout the star must come up checked from the
        // stored favourite, with no login screen started and still one row.
        final FloorPlanActivity again = start(at.get().putExtra("location", "Stand A14"));
        ((ListView) again.findViewById(R.id.list_exhibitor_details)).performItemClick(null, 1, 1);
        idle();
        assertEquals("Snowline Gear", text(again, R.id.exhibitor_name));
        assertTrue(((CheckBox) again.findViewById(R.id.exhibitor_fav)).isChecked());
        assertNull(org.robolectric.Shadows.shadowOf(again).getNextStartedActivity());
        assertEquals(1, countRows(again, "favouriteexhibitors"));

        // A location with no exhibitor shows the map_no_booth_info text. The details button is
        // made INVISIBLE, keeping its space, rather than GONE.
        final FloorPlanActivity empty = start(at.get().putExtra("location", "Room 9"));
        assertEquals(empty.getString(R.string.map_no_booth_info), text(empty, R.id.exhibitor_name));
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.btn_exhibitor_details).getVisibility());
    }

    @Test
    public void downloadRowOfDetailsOpensDownloadable() {
        final ExhibitorDetailsActivity a = aurora();
        // A row on the Downloads tab must open DownloadableDetailsActivity, titled Programme.
        clickRowWith(a, a.getString(R.string.downloads), R.id.downloadable_row);
        final DownloadableDetailsActivity d = start(started(a));
        assertFalse(d.isFinishing());
        assertEquals("Programme", text(d, R.id.title));
    }

    /**
     * Without a target no APP_DATA is sent, and the search runs across all types. The wait
     * compares the empty view's text to no_results, not its visibility, so it also ends when
     * results are found.
     */
    private static SearchActivity search(final String query, final Integer target) {
        final Intent i = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchManager.QUERY, query);
        if (target != null) {
            final Bundle appData = new Bundle();
            appData.putInt("search_target", target);
            i.putExtra(SearchManager.APP_DATA, appData);
        }
        final SearchActivity s = start(i);
        await(() -> text(s, android.R.id.empty).equals(s.getString(R.string.no_results)));
        return s;
    }

    /** A search result row opens its details; from My notes, and across all types, search finds notes. */
    @Test
    public void searchResultRowOpensItsDetails() {
        loadEvent();
        final SearchActivity s = start(new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchManager.QUERY, "Aurora"));
        await(() -> text(s, android.R.id.empty).equals(s.getString(R.string.no_results)));
        final ListView list = (ListView) s.findViewById(android.R.id.list);
        // Clicks the first result with its built view, its position and its id. It must open the
        // details of exhibitor 3001.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        final Intent details = started(s);
        assertEquals(ExhibitorDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3001L, details.getLongExtra("entity_id", -1));

        // A note on speaker 2002 is added through Udm. A search for a word in it with
        // search_target 9 must return exactly that note, and its row must open NoteEditActivity
        // showing the note body.
        DataStoreSingleton.getInstance(s).getDB().getUdm().note(s, -1, "speakers", 2002L, "Lost a mitten at the talk",
                DataStoreSingleton.getInstance(s).getConfig(s).getNamespace(), Udm.NoteAction.ADD);
        final SearchActivity notes = search("mitten", 9);
        final ListView found = (ListView) notes.findViewById(android.R.id.list);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, found.getItemIdAtPosition(0));
        final NoteEditActivity note = start(started(notes));
        assertEquals("Lost a mitten at the talk", text(note, R.id.edit_body));
        // The same query without a target must also return one row.
        assertEquals(1, ((ListView) search("mitten", null).findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
