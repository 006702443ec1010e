/*
 * Tests how the sync stores entities: the sync path that replaces changed exhibitors and removes
 * logged deletes, and direct upserts and deletes on every keyed table. The sync test copies the
 * stub server's data, edits one exhibitor and logs another's deletion, then restarts the server on
 * the copy. It then downloads entities and deletes through NetworkPersister into the writable
 * database. Later checks clear all keyed tables before they persist records by hand, and a last
 * test checks that row values compare by their content and how a post's share link is formatted.
 */
package com.allerio.android.db;

import static com.allerio.android.db.DbTestSupport.app;
import static com.allerio.android.db.DbTestSupport.db;
import static com.allerio.android.db.DbTestSupport.persist;
import static com.allerio.android.db.DbTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.allerio.android.ServerTestBase;
import com.ixnelio.android.net.providers.NetworkPersister;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.android.platform.json.GenieJsonObject;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieContentValues;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Activitystreampost;

import eventserver.EventServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

/** Entity upsert and delete as the sync persists them, on the schema built from the entity definitions. */
@RunWith(RobolectricTestRunner.class)
public class PersistTest extends ServerTestBase {

    /**
     * Holds the copied server data; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Restarts the server on a copy of its data with an exhibitor changed and another one deleted. */
    private void serverWithChangedExhibitors() throws Exception {
        Path data = tmp.newFolder("data").toPath();
        Path from = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists each directory before its contents, so target directories exist
            // before files are copied into them; the root maps to data itself.
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, data.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Renames exhibitor 3001 and replaces its single location with two, so the test can check
        // both field and list updates.
        Path ex = data.resolve("exhibitors.json");
        Files.write(ex, new String(Files.readAllBytes(ex), StandardCharsets.UTF_8)
                .replace("\"Aurora Lamps\"", "\"Aurora Lights\"")
                .replace("[{\"name\": \"Stand A12\"}]", "[{\"name\": \"Hall A\"}, {\"name\": \"Stand A14\"}]")
                .getBytes(StandardCharsets.UTF_8));
        // A delete log entry for exhibitor 3003, which downloadLiveDeletes applies below.
        Files.write(data.resolve("logdelete.json"), ("[{\"entityName\": \"exhibitors\", \"key\": \"3003\","
                + " \"timestamp\": \"2026-11-20T12:00:00Z\"}]").getBytes(StandardCharsets.UTF_8));
        server.stop();
        // Port 0 lets the system pick a free port, so the client is pointed at the new port
        // through the system property.
        server = EventServer.start(0, data.toFile());
        System.setProperty("allerio.server", "http://127.0.0.1:" + server.port());
    }

    @Test
    public void syncReplacesChangedRecordsWithTheirListsAndRemovesDeletedOnes() throws Exception {
        loadEvent();
        // Before the sync, exhibitor 3003 has location rows, so their absence afterwards is a real
        // removal.
        assertEquals(Arrays.asList("3003"), query("SELECT exhibitors_id FROM exhibitors_locations WHERE exhibitors_id=3003"));
        serverWithChangedExhibitors();

        SQLiteDatabase db = db().getWritableDatabase();
        NetworkPersister persister = new NetworkPersister(app());
        assertTrue(persister.downloadEntities(GenieEntity.EXHIBITOR, null, "2", null, db).isSuccesful());
        persister.downloadLiveDeletes(GenieEntity.EXHIBITOR, null, db);

        // 3003 is gone and 3001 carries its new name; each row's _dataversion is 2.
        assertEquals(Arrays.asList("3001 Aurora Lights 2", "3002 Calore Energia 2"),
                query("SELECT id || ' ' || name || ' ' || _dataversion FROM exhibitors ORDER BY id"));
        // The old Stand A12 row is replaced, not added to, and seqNo keeps the JSON order.
        assertEquals(Arrays.asList("Hall A", "Stand A14"),
                query("SELECT locations FROM exhibitors_locations WHERE exhibitors_id=3001 ORDER BY seqNo"));
        assertEquals(Collections.emptyList(), query("SELECT exhibitors_id FROM exhibitors_locations WHERE exhibitors_id=3003"));
    }

    @Test
    public void schemaHoldsEveryEntityAndKeysRowsByTheirKey() throws Exception {
        DatabaseWrapper db = db().getDatabaseWrapper();
        // Clears every entity that has a key, so the counts below see only rows written here.
        for (GenieEntity type : GenieEntity.values()) {
            EGEntity entity = EGEntityFactory.createInstance(type);
            if (entity != null && entity.getKey() != null) {
                entity.doSQLiteDeleteAll(db);
            }
        }
        persist(GenieEntity.TAGSV2, "{id: 'tag-a', label: 'Lighting'}");
        persist(GenieEntity.LOCATION, "{name: 'Hall A'}");
        // Locations are keyed by name, so the repeated record stays one row.
        persist(GenieEntity.LOCATION, "{name: 'Hall A'}");
        persist(GenieEntity.SESSION, "{id: 1, name: 'Old', locations: [{name: 'Hall A'}, {name: 'Room 1'}]}");
        // The same session id replaces the row and its whole location list: Hall A and Room 1
        // disappear, leaving Room 2.
        persist(GenieEntity.SESSION, "{id: 1, name: 'New', locations: [{name: 'Room 2'}]}");
        assertEquals(Collections.singletonList("tag-a Lighting"), query("SELECT id || ' ' || label FROM tagsv2"));
        assertEquals(Collections.singletonList("Hall A"), query("SELECT name FROM locations"));
        assertEquals(Collections.singletonList("New"), query("SELECT name FROM sessions"));
        assertEquals(Collections.singletonList("Room 2"), query("SELECT locations FROM sessions_locations"));

        // A delete record holding only the key '1' removes the session and its list rows.
        EGEntityFactory.createInstance(GenieEntity.SESSION, com.ixnelio.android.platform.json.GenieJsonObject
                .fromRaw(new org.json.JSONObject("{key: '1'}"))).doSQLiteDeletes(db);
        assertEquals(Collections.emptyList(), query("SELECT name FROM sessions UNION ALL SELECT locations FROM sessions_locations"));

        // An entity's own record, keyed by id or by name, deletes it too.
        persist(GenieEntity.SESSION, "{id: 2, name: 'Other', locations: [{name: 'Room 3'}]}");
        EGEntityFactory.createInstance(GenieEntity.SESSION, GenieJsonObject.fromRaw(new JSONObject("{id: 2, name: 'Other'}"))).doSQLiteDeletes(db);
        EGEntityFactory.createInstance(GenieEntity.LOCATION, GenieJsonObject.fromRaw(new JSONObject("{name: 'Hall A'}"))).doSQLiteDeletes(db);
        assertEquals(Collections.emptyList(), query("SELECT name FROM sessions UNION ALL SELECT locations FROM sessions_locations"
                + " UNION ALL SELECT name FROM locations"));

        // A permission set names its visitor group.
        persist(GenieEntity.PERMISSIONGROUP, "{id: 8001, name: 'VIP', anonymousPermissionSet: {visitorGroup: {name: 'guests'}, canView: true}}");
        // The nested permission set is flattened into prefixed columns: the visitor group is
        // stored by name and true as 1.
        assertEquals(Collections.singletonList("guests 1"),
                query("SELECT anonymousPermissionSet_visitorGroup || ' ' || anonymousPermissionSet_canView FROM permissiongroups"));
    }

    /** Rows built by the same puts compare equal, a null flag reads back as null; a post's share link is well formed. */
    @Test
    public void rowValuesCompareByContentAndPostShareLinkSeparatesItsParts() {
        GenieContentValues a = new GenieContentValues();
        GenieContentValues b = new GenieContentValues();
        for (GenieContentValues row : Arrays.asList(a, b)) {
            row.put("name", "Hall A");
            row.put("canView", (Boolean) null);
        }
        // The null put as a Boolean reads back as null, not false.
        assertEquals(null, a.getAsBoolean("canView"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // The format takes the server base, the app id and the entity id in that order.
        assertEquals("http://127.0.0.1:8089/genieintents;appid=1234567;action=view;entitynamespace=activitystreamposts;entityId=345",
                String.format(Activitystreampost.SHARE_LINK, "http://127.0.0.1:8089", 1234567, 345));
    }
}
