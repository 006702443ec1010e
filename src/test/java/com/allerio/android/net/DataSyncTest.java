/*
 * Tests DataSyncService in Robolectric against the test server of NetTestBase. The cases are: a
 * child event loading into the secondary data instance with progress and notifications, a cancel
 * during a load, a namespace the server has no config for, remote config stored only on change,
 * and delta updates for two file formats. Most tests run the service synchronously with
 * handleIntent and then idle, so recorded broadcasts arrive before result() reads the final
 * status. startLoad instead runs the worker on its own thread, so a cancel can arrive mid-load.
 */
package com.allerio.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.allerio.android.utils.help.MultiEventHelper;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.common.services.dss.DataSyncServiceFields;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Data initialisation and delta update through DataSyncService. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest extends NetTestBase implements DataSyncServiceFields {

    /**
     * The action codes and extra keys come from DataSyncServiceFields, which the class implements.
     */
    static Intent dss(int action) {
        return new Intent(app(), DataSyncService.class).putExtra(EXTRA_ACTION_TYPE, action);
    }

    /**
     * The last recorded intent must be the finish broadcast, and its EXTRA_RESULT is returned, or
     * -1 if it is absent. An empty list throws in get.
     */
    static int result(List<Intent> got) {
        Intent last = got.get(got.size() - 1);
        assertEquals(BROADCAST_SYNC_FINISHED, last.getAction());
        return last.getIntExtra(EXTRA_RESULT, -1);
    }

    /**
     * Runs the service's worker on its own thread, leaving the main looper to deliver broadcasts,
     * and returns once the full load has begun its downloads.
     */
    static Thread startLoad(Intent intent) throws Exception {
        // Only create() runs here. onHandleIntent is protected, so it is called by reflection on a
        // background thread. idleUntil runs the main looper until app_data_init exists in the data
        // dir, and fails if that never happens.
        DataSyncService svc = Robolectric.buildIntentService(DataSyncService.class, intent).create().get();
        Method m = DataSyncService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        Thread t = background(() -> m.invoke(svc, intent));
        assertTrue(idleUntil(new File(app().getDataDir(), "app_data_init")::exists));
        return t;
    }

    /** The choice of the server's one event as the child: the load asks the server for its config. */
    static Intent selectChildEvent() {
        // 1234567 is the namespace of the config_1234567.json file the tests rewrite on the
        // server.
        return dss(ACTION_TYPE_MULTIEVENT_SELECT).putExtra(EXTRA_NAMESPACE, 1234567L);
    }

    /**
     * Reads the version stored under the key MultiEventHelper gives for the current event. It is
     * null when none is stored.
     */
    private static String versionStored() {
        return PreferenceManager.getDefaultSharedPreferences(app())
                .getString(MultiEventHelper.getCurrentVersionPrefsKey(app()), null);
    }

    /**
     * Returns null when the session id has no row. The cursor is closed in finally even if reading
     * throws.
     */
    private static String sessionName(long id) {
        Cursor c = DataStoreSingleton.getInstance(app()).getDB().getReadableDatabase()
                .rawQuery("SELECT name FROM sessions WHERE id=?", new String[] {"" + id});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void childEventLoadsIntoTheSecondaryDatabaseWithProgress() throws Exception {
        // The renamed event on the server lets the later name check prove that the child's config
        // came from the server.
        restartServer(dir -> write(dir, "config_1234567.json",
                read(dir, "config_1234567.json").replace("AlleRio Winter Fair 2026", "AlleRio Child Day")));
        List<Intent> got = record(BROADCAST_SYNC_UPDATE, BROADCAST_SYNC_FINISHED);

        Robolectric.buildIntentService(DataSyncService.class, selectChildEvent()).create().handleIntent();
        idle();

        Datastore ds = DataStoreSingleton.getInstance(app());
        assertEquals(STATUS_OK, result(got));
        // The load must switch the active instance to secondary, store v2 and hold 4 sessions.
        // Switching back to primary shows 0 sessions, so the child's data lives only in the
        // secondary instance.
        assertEquals(Datastore.DATA_INSTANCE_SECONDARY, ds.getActiveDataInstance());
        assertEquals("AlleRio Child Day", ds.getConfig(app()).getEventName());
        assertEquals("v2", versionStored());
        assertEquals(4, countRows(app(), "sessions"));
        ds.setActiveDataInstance(app(), Datastore.DATA_INSTANCE_PRIMARY, false);
        assertEquals(0, countRows(app(), "sessions"));
        List<String> messages = new ArrayList<String>();
        for (Intent i : got) {
            // Every progress broadcast must have current below max. The expected messages are
            // matched letter for letter as the service sends them.
            if (i.getIntExtra(EXTRA_SYNC_STATUS, -1) == SYNC_UPDATE_PROGRESS) {
                assertTrue(i.getIntExtra(EXTRA_SYNC_CURRENT, -1) < i.getIntExtra(EXTRA_SYNC_MAX, 0));
                messages.add(i.getStringExtra(EXTRA_SYNC_MESSAGE));
            }
        }
        assertTrue(messages.toString(), messages.contains("Downloading sessions") && messages.contains("Commiting sessions"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // After the load, the test expects notification 1339 to be posted and 1338 to be absent.
        assertNull(shadowOf(nm).getNotification(1338));
        assertNotNull(shadowOf(nm).getNotification(1339));
    }

    @Test
    public void cancelStopsTheLoadAndGoesBackToTheMainEvent() throws Exception {
        List<Intent> got = record(BROADCAST_SYNC_FINISHED);
        Thread t = startLoad(selectChildEvent());
        // Holding the server keeps the downloads waiting until the cancel has arrived.
        synchronized (server) {
            // The sleep gives the worker time to reach the blocked downloads. The cancel and idle
            // run while the server is still held.
            Thread.sleep(200);
            ServiceManager.cancelDataSyncService(app());
            idle();
        }
        // Waits for the finish broadcast, then joins the worker so its cleanup is done before the
        // state is checked.
        assertTrue(idleUntil(() -> !got.isEmpty()));
        t.join();

        // A cancel must report STATUS_CANCELLED, keep primary active, and leave no sessions and no
        // stored version.
        assertEquals(STATUS_CANCELLED, result(got));
        assertEquals(Datastore.DATA_INSTANCE_PRIMARY, DataStoreSingleton.getInstance(app()).getActiveDataInstance());
        assertEquals(0, countRows(app(), "sessions"));
        assertNull(versionStored());
    }

    /**
     * A child namespace the server has no config for: the load fails and the main event stays
     * active, also after a restart; and so when another child's config is still stored.
     */
    @Test
    public void childEventWithoutAConfigFailsOnTheMainEvent() throws Exception {
        loadEvent();
        List<Intent> got = record(BROADCAST_SYNC_FINISHED);
        // putExtra replaces the 1234567 namespace set by selectChildEvent with one the server has
        // no config for.
        Intent unknown = selectChildEvent().putExtra(EXTRA_NAMESPACE, 7654321L);

        Robolectric.buildIntentService(DataSyncService.class, unknown).create().handleIntent();
        idle();
        assertEquals(STATUS_DOWNLOAD_ERROR, result(got));
        assertEquals(Datastore.DATA_INSTANCE_PRIMARY, DataStoreSingleton.getInstance(app()).getActiveDataInstance());
        // After the singletons are dropped, the config is read again and must still be the main
        // event's.
        dropSingletons();
        assertEquals("AlleRio Winter Fair 2026", DataStoreSingleton.getInstance(app()).getConfig(app()).getEventName());

        // Second case: a child load stores its config, the active instance is set back to primary,
        // and then the unknown child must fail again, leaving primary active.
        Robolectric.buildIntentService(DataSyncService.class, selectChildEvent()).create().handleIntent();
        DataStoreSingleton.getInstance(app()).setActiveDataInstance(app(), Datastore.DATA_INSTANCE_PRIMARY, true);
        Robolectric.buildIntentService(DataSyncService.class, unknown).create().handleIntent();
        idle();
        assertEquals(STATUS_DOWNLOAD_ERROR, result(got));
        assertEquals(Datastore.DATA_INSTANCE_PRIMARY, DataStoreSingleton.getInstance(app()).getActiveDataInstance());
    }

    /** After an update the event's config is asked of the server: stored, and true, only when it changed. */
    @Test
    public void remoteConfigIsStoredOnlyWhenItChanged() throws Exception {
        // v2 matches the config already in place, so nothing is stored and the result is false.
        // After the server's event name changes, v3 returns true once and then false, and the new
        // name survives dropping the singletons.
        assertFalse(AppConfig.updateRemoteConfig(app(), "v2"));
        restartServer(dir -> write(dir, "config_1234567.json",
                read(dir, "config_1234567.json").replace("AlleRio Winter Fair 2026", "AlleRio Winter Fair 2027")));
        assertTrue(AppConfig.updateRemoteConfig(app(), "v3"));
        assertFalse(AppConfig.updateRemoteConfig(app(), "v3"));
        dropSingletons();
        assertEquals("AlleRio Winter Fair 2027", DataStoreSingleton.getInstance(app()).getConfig(app()).getEventName());
    }

    /** A file format newer than the app reads: the changes are fetched live instead. */
    @Test
    public void updateFetchesTheChangesLiveForANewerFileFormat() throws Exception {
        updateToNewVersion(2);
    }

    /** A file format below 1 must not be parsed: everything is loaded again. */
    @Test
    public void updateReloadsEverythingForAnUnreadableFileFormat() throws Exception {
        updateToNewVersion(0);
    }

    /**
     * Both file formats must end in the same state: version v3, session 1004 added, 1002 removed
     * and 1001 kept.
     */
    private void updateToNewVersion(int fileFormat) throws Exception {
        loadEvent();
        assertEquals("v2", versionStored());
        // Publishes v3 on the server with the given file format before the update runs.
        publishNewVersion(fileFormat);
        List<Intent> got = record(BROADCAST_SYNC_FINISHED);

        Robolectric.buildIntentService(DataSyncService.class, dss(ACTION_TYPE_UPDATE)).create().handleIntent();
        idle();

        assertEquals(STATUS_OK, result(got));
        assertEquals("v3", versionStored());
        assertEquals("Closing party", sessionName(1004));
        assertNull(sessionName(1002));
        assertEquals("Opening keynote: Cities in winter", sessionName(1001));
    }
}
