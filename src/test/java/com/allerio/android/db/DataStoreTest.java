/*
 * Tests the data store's primary and secondary instances. Configs are fetched from the stub server
 * after its config file is edited, and the test switches the active instance and writes a record
 * into each database. It simulates a process restart by nulling the two singletons' static
 * instances, so that the next getInstance must rebuild its state from files and preferences. The
 * tests share DataStoreSingleton's instance, so the order of switch, write and restart matters.
 */
package com.allerio.android.db;

import static com.allerio.android.db.DbTestSupport.app;
import static com.allerio.android.db.DbTestSupport.persist;
import static com.allerio.android.db.DbTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.allerio.android.ServerTestBase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.widgets.ProductConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

/** The primary and secondary data instances and the switch between them. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest extends ServerTestBase {

    /** What a restart of the process leaves: nothing but files and preferences. */
    private static void restart() throws Exception {
        // Resets the sInstance static of both singletons by reflection. Any store held before this
        // call is stale, which is why the test calls getInstance again afterwards.
        for (String name : new String[]{"com.ixnelio.android.db.datastore.DataStoreSingleton",
                "com.ixnelio.android.db.datastore.ConfigManagerSingleton"}) {
            Field f = Class.forName(name).getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void productsConfigWithoutCustomFieldBlocksLoadsWithThoseFieldsOff() throws Exception {
        Datastore store = DataStoreSingleton.getInstance(app());
        long ns = store.getConfig(app()).getNamespace();
        // Removes each "customField2" to "customField5" object and its trailing comma from the
        // primary config, so the refetched config has no blocks for those fields.
        restartServer(dir -> write(dir, "config_" + ns + ".json",
                read(dir, "config_" + ns + ".json").replaceAll("\"customField[2-5]\": \\{[^}]*\\},", "")));
        assertTrue(AppConfig.fetchConfig(app(), Datastore.DATA_INSTANCE_PRIMARY, ns));

        ProductConfig products = store.getConfig(app(), true).getWidgets().getProducts();
        assertEquals("Price", products.getCustomField1().getName());
        assertTrue(products.getCustomField1().isEnabled());
        // A field with no block in the config loads with a null name and disabled instead of
        // failing to load.
        assertEquals(null, products.getCustomField5().getName());
        assertFalse(products.getCustomField5().isEnabled());
    }

    @Test
    public void secondaryInstanceHasItsOwnDatabaseAndConfigAndSurvivesARestart() throws Exception {
        Datastore store = DataStoreSingleton.getInstance(app());
        long primaryNs = store.getConfig(app()).getNamespace();
        // Serves a second config that copies the primary's with every occurrence of its namespace
        // replaced by 7654321.
        restartServer(dir -> write(dir, "config_7654321.json",
                read(dir, "config_" + primaryNs + ".json").replace(String.valueOf(primaryNs), "7654321")));
        assertTrue(AppConfig.fetchConfig(app(), Datastore.DATA_INSTANCE_SECONDARY, 7654321L));
        // Fetching a secondary config does not switch to it; the multi-event flag turns on only
        // after setActiveDataInstance.
        assertFalse(store.isMultiEventActive());

        store.setActiveDataInstance(app(), Datastore.DATA_INSTANCE_SECONDARY, false);
        // getDB() with no argument follows the active instance, which now has its own database
        // file.
        assertNotSame(store.getDB(Datastore.DATA_INSTANCE_PRIMARY), store.getDB());
        assertTrue(store.getDB().getReadableDatabase().getPath().endsWith("allerio_secondary.db"));
        assertEquals(7654321L, store.getConfig(app()).getNamespace());
        assertTrue(store.isMultiEventActive());
        persist(GenieEntity.EXHIBITOR, "{id: 4001, name: 'Child event stand'}");
        // Records written while the secondary is active carry its namespace and stay out of the
        // primary database, as the next assertion checks.
        assertEquals(Collections.singletonList("7654321"), query("SELECT _namespace FROM exhibitors"));
        assertEquals(Collections.emptyList(), DbTestSupport.column(store.getDB(Datastore.DATA_INSTANCE_PRIMARY)
                .getReadableDatabase().rawQuery("SELECT name FROM exhibitors", null)));

        restart();
        store = DataStoreSingleton.getInstance(app());
        // The active instance survives the reset, so it is read back from persisted state and not
        // from memory.
        assertEquals(Datastore.DATA_INSTANCE_SECONDARY, store.getActiveDataInstance());
        assertEquals(Collections.singletonList("Child event stand"), query("SELECT name FROM exhibitors"));

        store.setActiveDataInstance(app(), Datastore.DATA_INSTANCE_PRIMARY, true);
        assertFalse(store.isMultiEventActive());
        assertEquals(primaryNs, store.getConfig(app()).getNamespace());
        // The primary database has no exhibitors in this test, so an empty result also shows that
        // the secondary's row is not visible after switching back.
        assertEquals(Collections.emptyList(), query("SELECT name FROM exhibitors"));
    }
}
