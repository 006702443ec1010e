/*
 * Checks two rules of the network code, with no UI involved. The first is which HTTP status counts
 * as success for each method. The second is what status a full DataInitialisationOperation load
 * returns when one entity's download fails, for a child event and for a normal one.
 */
package com.allerio.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.providers.CommonNetworkUtils;
import com.ixnelio.common.net.utils.HttpAction;
import com.ixnelio.common.platform.INotificationHandler;
import com.ixnelio.common.services.dss.DataInitialisationOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the network jobs rest on: HTTP success by method, the full load's status codes. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest extends NetTestBase {

    @Test
    public void successDependsOnTheRequestsMethod() {
        // fromString ignores case, as "delete" shows, and maps an unsupported method or null to
        // UNKNOWN rather than failing.
        assertEquals(HttpAction.DELETE, HttpAction.fromString("delete"));
        assertEquals(HttpAction.UNKNOWN, HttpAction.fromString("PATCH"));
        assertEquals(HttpAction.UNKNOWN, HttpAction.fromString(null));
        // The same code is judged by method: 201 passes for POST but not for GET, 202 for DELETE
        // but not for POST, and 204 for PUT but not for UNKNOWN.
        assertTrue(CommonNetworkUtils.isRequestSuccessful(HttpAction.fromString("POST"), 201));
        assertTrue(CommonNetworkUtils.isRequestSuccessful(HttpAction.DELETE, 202));
        assertTrue(CommonNetworkUtils.isRequestSuccessful(HttpAction.PUT, 200));
        assertTrue(CommonNetworkUtils.isRequestSuccessful(HttpAction.PUT, 204));
        assertFalse(CommonNetworkUtils.isRequestSuccessful(HttpAction.GET, 201));
        assertFalse(CommonNetworkUtils.isRequestSuccessful(HttpAction.POST, 202));
        assertFalse(CommonNetworkUtils.isRequestSuccessful(HttpAction.UNKNOWN, 204));
    }

    /**
     * Builds a load over the given database with a handler that drops every progress, status and
     * cancel call, so the run needs no screen or broadcast receiver; childEvent is the flag the
     * test varies.
     */
    private static DataInitialisationOperation load(SQLiteDatabase db, boolean childEvent) {
        INotificationHandler quiet = new INotificationHandler() {
            @Override
            public void notifyEntityAction(DataInitialisationOperation.Action a, String name, int n, int max) {
            }

            @Override
            public void sendSyncUpdateBroacast(int status, int current, int max, String message) {
            }

            @Override
            public void notifyCancelled() {
            }
        };
        return new DataInitialisationOperation(new DatabaseWrapper(db), quiet, childEvent, false, 4,
                app().getDir("data_init", 0));
    }

    /** Messages need a login, so their download fails: fatal for a chosen child event only. */
    @Test
    public void aFailedDownloadFailsOnlyAChildEventsLoad() {
        SQLiteDatabase db = DataStoreSingleton.getInstance(app()).getDB().getWritableDatabase();
        GenieEntity[] entities = {GenieEntity.SESSION, GenieEntity.MESSAGE};

        // Although SESSION is listed first, the child-event run returns 7 and leaves no sessions,
        // so the failed MESSAGE download also keeps the earlier entity out. The normal run on the
        // same database returns 4 and stores the sessions.
        assertEquals(7, load(db, true).initialiseDatabase(entities, "v2"));
        assertEquals(0, countRows(app(), "sessions"));
        assertEquals(4, load(db, false).initialiseDatabase(entities, "v2"));
        assertEquals(4, countRows(app(), "sessions"));
    }
}
