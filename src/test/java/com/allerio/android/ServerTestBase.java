package com.allerio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.android.services.lss.LiveSyncService;
import com.ixnelio.common.services.dss.DataSyncServiceFields;

import eventserver.EventServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the event server replacement on a free port of this machine and points the app at it;
 * a test may restart it on a changed copy of its data.
 */
public abstract class ServerTestBase extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

    /** Restarts the server on a copy of its data, after edit has changed the copy's files. */
    protected void restartServer(Edit edit) throws Exception {
        File dir = tmp.newFolder();
        try (java.util.stream.Stream<Path> files = Files.list(new File("stubs/server/data").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    Files.copy(p, dir.toPath().resolve(p.getFileName()));
                }
            }
        }
        edit.apply(dir);
        server.stop();
        server = EventServer.start(0, dir);
        System.setProperty("allerio.server", "http://127.0.0.1:" + server.port());
    }

    /**
     * Restarts the server with data version v3 (of the given delta file format) published over
     * what changed since v2: session 1004 renamed "Closing party", session 1002 deleted (logdelete),
     * exhibitor 3002 renamed "Calore Heat", and in the event's config the dashboard's exhibitors
     * module titled "Stands".
     */
    protected void publishNewVersion(int fileFormat) throws Exception {
        restartServer(dir -> {
            write(dir, "dataversions.json", read(dir, "dataversions.json").replaceFirst("\\]\\s*$",
                    ",{\"name\": \"v3\", \"timestamp\": \"2026-12-01T10:00:00Z\", \"liveStatus\": 4,"
                    + " \"fileFormatVersionJson\": " + fileFormat + ", \"modifiedDate\": \"2026-12-01T10:00:00Z\"}]"));
            JsonArray sessions = renamed(dir, "sessions.json", 3, "Closing party");
            sessions.remove(1);
            write(dir, "sessions.json", sessions.toString());
            write(dir, "logdelete.json", read(dir, "logdelete.json").replaceFirst("\\[",
                    "[{\"entityName\": \"sessions\", \"key\": \"1002\", \"timestamp\": \"2026-11-30T11:00:00Z\"},"));
            write(dir, "exhibitors.json", renamed(dir, "exhibitors.json", 1, "Calore Heat").toString());
            JsonObject config = JsonParser.parseString(read(dir, "config_1234567.json")).getAsJsonObject();
            for (JsonElement link : config.getAsJsonObject("widgets").getAsJsonObject("dashboard").getAsJsonArray("widgets")) {
                if (link.getAsJsonObject().get("type").getAsString().equals("exhibitors")) {
                    link.getAsJsonObject().addProperty("title", "Stands");
                }
            }
            write(dir, "config_1234567.json", config.toString());
        });
    }

    /** The records of a collection file, the one at index renamed as modified after v2. */
    private static JsonArray renamed(File dir, String file, int index, String name) throws Exception {
        JsonArray records = JsonParser.parseString(read(dir, file)).getAsJsonArray();
        records.get(index).getAsJsonObject().addProperty("name", name);
        records.get(index).getAsJsonObject().addProperty("modifiedDate", "2026-11-30T10:00:00Z");
        return records;
    }

    protected interface Edit {
        void apply(File dir) throws Exception;
    }

    protected static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    protected static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }

    /** Runs the live sync the app has just asked for, as the system would start it; the launcher's data update is not run. */
    protected static void runRequestedSync() {
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (sync != null && sync.getComponent().getClassName().equals(DataSyncService.class.getName())) {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(LiveSyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(LiveSyncService.class, sync).create().handleIntent();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("allerio.server");
    }
}
