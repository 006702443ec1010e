package com.allerio.android;

import eventserver.EventServer;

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

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("allerio.server");
    }
}
