package com.allerio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.android.services.lss.LiveSyncService;
import com.ixnelio.common.services.dss.DataSyncServiceFields;

import eventserver.EventServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the event server replacement on a free port of this machine and points the app at it.
 */
public abstract class ServerTestBase extends AppTestBase {

    protected EventServer server;

    @Before
    public void startServer() throws Exception {
        server = EventServer.start(0, new File("stubs/server/data"));
        System.setProperty("allerio.server", "http://127.0.0.1:" + server.port());
    }

    /**
     * Runs the first load of the event from the server, as the launcher starts it.
     */
    protected static void loadEvent() {
        Intent load = new Intent(RuntimeEnvironment.getApplication(), DataSyncService.class)
                .putExtra(DataSyncServiceFields.EXTRA_ACTION_TYPE, DataSyncServiceFields.ACTION_TYPE_INITIALISE);
        Robolectric.buildIntentService(DataSyncService.class, load).create().handleIntent();
    }

    /** Runs the live sync the app has just asked for, as the system would start it. */
    protected static void runRequestedSync() {
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LiveSyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(LiveSyncService.class, sync).create().handleIntent();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("allerio.server");
    }
}
