/*
 * Tests screens reached from the dashboard, mostly GenericEntityListActivity, with the
 * ScreenTestBase helpers. dashboard() loads the event and builds the dashboard, started() pops the
 * intent the last action launched, start() builds that activity and idles, and await() polls a
 * condition. The tests cover the empty favourites view and its try-now button, a reload after a
 * live-sync broadcast, which activity each dashboard row opens, and the QR code list showing the
 * names of linked entities.
 */
package com.allerio.android.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.entity.GenericEntityListActivity;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generic entity list, opened from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class GenericEntityListTest extends ScreenTestBase {

    /**
     * The list is looked up by the standard android.R.id.list id. The cast fails if that view is
     * not a ListView.
     */
    private static ListView list(final GenericEntityListActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    @Test
    public void emptyFavouritesListOffersTryNowAndReloadsAfterLiveSync() {
        final DashboardActivity dash = dashboard();
        // Opens the MY_SPEAKERS module the way the dashboard would. The resulting intent is queued
        // on the dashboard, and started(dash) takes it from there.
        Navigation.openWidget(dash, dash.getWidgetConfig().getModule(dash, GenieWidget.MY_SPEAKERS));
        final GenericEntityListActivity mine = start(started(dash));
        final TextView message = (TextView) mine.findViewById(R.id.emptyViewMessage);
        // The list loads asynchronously, so the test waits for the empty view instead of reading
        // it at once.
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(0, list(mine).getAdapter().getCount());
        assertEquals(mine.getString(R.string.message_you_have_not_added_any_favourites), message.getText().toString());
        final Button tryNow = (Button) mine.findViewById(R.id.emptyViewButton);
        assertEquals(View.VISIBLE, tryNow.getVisibility());
        // Try now must start the full speakers list: entity type SPEAKER with
        // query_setting_isfavourite false. The default of true in getBooleanExtra makes the check
        // fail if the extra is missing.
        tryNow.performClick();
        final Intent full = started(mine);
        assertEquals(GenieEntity.SPEAKER, full.getSerializableExtra("EXTRA_ENTITY_TYPE"));
        assertFalse(full.getBooleanExtra("query_setting_isfavourite", true));

        // The favourite is written straight through Udm rather than the UI. The open list only
        // picks it up after the LIVE_SYNC_COMPLETED local broadcast, which the test sends to
        // trigger the reload.
        DataStoreSingleton.getInstance(mine).getDB().getUdm().favorite(mine, "speakers", 2002,
                DataStoreSingleton.getInstance(mine).getConfig(mine).getNamespace(), Udm.FavouriteAction.ADD);
        LocalBroadcastManager.getInstance(mine).sendBroadcast(new Intent("com.allerio.android.LIVE_SYNC_COMPLETED"));
        await(() -> list(mine).getAdapter().getCount() == 1);
        // Row ids are entity ids, so the new row's id is the speaker id 2002.
        assertEquals(2002L, list(mine).getItemIdAtPosition(0));
    }

    /** The dashboard links each widget that opens a screen; My exhibitors' empty list offers "try now". */
    @Test
    public void dashboardOpensTheScreenOfEachLinkedWidget() {
        final DashboardActivity dash = dashboard();
        final ListView modules = dash.getListView();
        final StringBuilder opened = new StringBuilder();
        for (final String label : new String[] {"My speakers", "My products", "My places", "My downloads", "My contacts",
                "My QR codes", "Floorplans", "My exhibitors"}) {
            // Scans from the last row towards the first and stops at a row whose label starts with
            // the text. startsWith also matches labels that carry a count, such as "My exhibitors
            // (1)". A row of -1 means the label was not found.
            int row = modules.getAdapter().getCount() - 1;
            while (row >= 0 && !modules.getAdapter().getItem(row).toString().startsWith(label)) {
                row--;
            }
            assertTrue(label, row >= 0);
            // Clicks with a null view and uses the position as the id. The started intent is then
            // read from the dashboard's queue, one per click, in order.
            modules.performItemClick(null, row, row);
            final Activity screen = start(started(dash));
            // Each screen must stay open after being built, which rules out a screen that closes
            // itself on start.
            assertFalse(label, screen.isFinishing());
            opened.append(screen.getClass().getSimpleName()).append('|');
            if (label.equals("My exhibitors")) {
                // For My exhibitors the loop also waits until the empty view's button shows, which
                // checks the doc comment's "try now" claim.
                await(() -> screen.findViewById(R.id.emptyViewButton).getVisibility() == View.VISIBLE);
            }
        }
        // The expected order follows the label array: six generic list screens, then the floor
        // plan, then the exhibitor list.
        assertEquals("GenericEntityListActivity|GenericEntityListActivity|GenericEntityListActivity|GenericEntityListActivity|"
                + "GenericEntityListActivity|GenericEntityListActivity|FloorPlanActivity|ExhibitorListActivity|", opened.toString());
    }

    /** My QR codes lists the stored codes by what they link to. */
    @Test
    public void myQrCodesListsStoredCodes() {
        loadEvent();
        final long namespace = DataStoreSingleton.getInstance(RuntimeEnvironment.getApplication())
                .getConfig(RuntimeEnvironment.getApplication()).getNamespace();
        // Writes a code row straight into qrcodes_custom, with the namespace bound as a parameter
        // and the row linked to exhibitor 3001 through entity and entityId. datetime() is SQLite's
        // current time.
        DataStoreSingleton.getInstance(RuntimeEnvironment.getApplication()).getDB().getWritableDatabase().execSQL(
                "INSERT INTO qrcodes_custom (_namespace, type, time, displayname, code, entity, entityId)"
                        + " VALUES (?, 'entity', datetime(), '', 'ex:3001', 'exhibitors', 3001)", new Object[] {namespace});
        final GenericEntityListActivity codes = start(openModule("My QR codes"));
        // The adapter can be null until loading finishes, so it is checked before its count.
        await(() -> list(codes).getAdapter() != null && list(codes).getAdapter().getCount() == 1);
        // Builds row 0 through getView with no recycled view. Its name field must show the linked
        // exhibitor's name rather than the code text.
        final View row = list(codes).getAdapter().getView(0, null, list(codes));
        assertEquals("Aurora Lamps", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }
}
