/*
 * Drives live sync the way the app does: ServiceManager.doSyncLiveData requests a sync for the
 * named tables, runRequestedSync runs it, and a LIVE_SYNC_COMPLETED local broadcast, caught by
 * record, marks the end. The tests check what lands in the database and when a request is dropped
 * instead: while the first load runs, or once the configured event end date has passed.
 */
package com.allerio.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.common.services.dss.DataSyncServiceFields;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live sync through ServiceManager, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LiveSyncTest extends NetTestBase {

    /**
     * Reads isFavourite of one stream post straight from SQLite, giving -1 when no row has that
     * id, so a missing post is told apart from an unflagged one (0); the cursor is closed in
     * finally even if reading it throws.
     */
    private static long favouriteFlag(long postId) {
        Cursor c = DataStoreSingleton.getInstance(app()).getDB().getReadableDatabase()
                .rawQuery("SELECT isFavourite FROM activitystreamposts WHERE id=?", new String[] {"" + postId});
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void syncPullsArticlesAppRefsPostsAndUserDataOfTheVisitor() throws Exception {
        loadEvent();
        assertNotNull(VisitorLoginManager.login(app(), "anna.berg@example.com", "winter2026"));
        assertEquals(0, favouriteFlag(6002));
        // The receiver is registered before the sync is requested, so the completion broadcast
        // cannot arrive unseen.
        List<Intent> done = record("com.allerio.android.LIVE_SYNC_COMPLETED");

        ServiceManager.doSyncLiveData(app(), "articles", "apprefs", "activitystreamposts", "favouriteexhibitors", "notes");
        runRequestedSync();
        idleUntil(() -> !done.isEmpty());

        assertEquals(2, countRows(app(), "articles"));
        assertEquals(1, countRows(app(), "apprefs"));
        // Post 6002 went from 0 to 1, so the sync updated the flag of an existing row rather than
        // only adding rows.
        assertEquals(1, favouriteFlag(6002));
        assertEquals(1, countRows(app(), "favouriteexhibitors"));
        assertEquals(1, countRows(app(), "notes"));
        // Five tables in one request give a single completion broadcast.
        assertEquals(1, done.size());
    }

    /** Both the first load and live sync fetch a long collection page by page. */
    @Test
    public void longCollectionsArePagedOverTheRangeHeader() throws Exception {
        // Replaces both feeds with 2345 rows each, ids 90000 to 92344. Counting all 2345 after the
        // first load, and again after a live sync, shows that each path fetched every page.
        restartServer(dir -> {
            for (String e : new String[] {"articles", "exhibitors"}) {
                StringBuilder sb = new StringBuilder("[");
                for (int i = 0; i < 2345; i++) {
                    sb.append(i > 0 ? "," : "").append("{\"id\":").append(90000 + i)
                            .append(",\"name\":\"").append(e).append(i).append("\",\"liveStatus\":4}");
                }
                write(dir, e + ".json", sb.append(']').toString());
            }
        });
        loadEvent();
        assertEquals(2345, countRows(app(), "exhibitors"));
        ServiceManager.doSyncLiveData(app(), "articles");
        runRequestedSync();
        assertEquals(2345, countRows(app(), "articles"));
    }

    @Test
    public void syncIsDroppedWhileTheEventDataLoads() throws Exception {
        Thread load = DataSyncTest.startLoad(DataSyncTest.dss(DataSyncServiceFields.ACTION_TYPE_INITIALISE));
        ServiceManager.doSyncLiveData(app(), "articles");
        // A request made while the load runs starts no service; the same request made after join
        // does.
        assertNull(shadowOf(app()).getNextStartedService());
        load.join();
        ServiceManager.doSyncLiveData(app(), "articles");
        assertNotNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void syncStopsOnceTheEventHasEnded() throws Exception {
        // Only the end date in the served config is moved into the past. The remote config must
        // update, and the store's config is read again, before the sync is requested.
        restartServer(dir -> write(dir, "config_1234567.json", read(dir, "config_1234567.json")
                .replace("\"eventEndDate\": \"2027-01-31T23:59:59Z\"", "\"eventEndDate\": \"2020-01-31T23:59:59Z\"")));
        assertTrue(AppConfig.updateRemoteConfig(app(), "v2"));
        DataStoreSingleton.getInstance(app()).getConfig(app(), true);
        List<Intent> done = record("com.allerio.android.LIVE_SYNC_COMPLETED");

        ServiceManager.doSyncLiveData(app(), "articles");
        runRequestedSync();
        // Idling drains pending broadcasts, so an empty list means no completion was sent; no
        // article was stored either.
        idle();

        assertEquals(0, countRows(app(), "articles"));
        assertTrue(done.isEmpty());
    }
}
