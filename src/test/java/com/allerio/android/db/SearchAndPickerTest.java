/*
 * Tests the search screen across entities, the list screens' search loader and the location picker
 * against the event loaded from the stub server. It also checks the permission group rule, whose
 * result changes what the picker returns. The search helpers start SearchActivity with a search
 * intent and wait for its adapter, then render rows as entity name and display name. The
 * permission test persists a group and a session that uses it, then checks access for no login,
 * for a logged-in attendee and for a visitor without a group.
 */
package com.allerio.android.db;

import static com.allerio.android.db.DbTestSupport.app;
import static com.allerio.android.db.DbTestSupport.db;
import static com.allerio.android.db.DbTestSupport.names;
import static com.allerio.android.db.DbTestSupport.persist;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.ServerTestBase;
import com.allerio.android.activities.search.SearchActivity;
import com.allerio.android.container.GenericEntityWrapper;
import com.google.gson.Gson;
import com.ixnelio.android.db.datastore.acl.Acl;
import com.ixnelio.android.db.datastore.acl.AclPermissionGroup;
import com.ixnelio.android.db.datastore.acl.PermissionGroupAction;
import com.ixnelio.android.db.loaders.GenericEntitySearchListLoader;
import com.ixnelio.android.db.loaders.LocationPickerLoader;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.net.container.gson.entities.VisitorGsonModel;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Cross-entity search, the location picker, and the permission rule they and the details screens use. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndPickerTest extends ServerTestBase {

    /**
     * The adapter is set asynchronously, so the helper waits until it exists before returning the
     * list.
     */
    private static ListView searchList(String query, Bundle appData) throws Exception {
        Intent intent = new Intent(app(), SearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query);
        if (appData != null) {
            intent.putExtra(SearchManager.APP_DATA, appData);
        }
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static List<String> search(String query, Bundle appData) throws Exception {
        ListAdapter adapter = searchList(query, appData).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            GenericEntityWrapper row = (GenericEntityWrapper) adapter.getItem(i);
            // Each row is rendered as "entity:name", for example "exhibitors:Aurora Lamps".
            shown.add(row.getEntityType().getEntityName() + ":" + row.getName());
        }
        return shown;
    }

    @Test
    public void searchScreenListsMatchesOfEachEntityOrOfTheTargetOnly() throws Exception {
        loadEvent();
        // The padded query still matches, and one exhibitor and one product are returned, in that
        // order.
        assertEquals(Arrays.asList("exhibitors:Aurora Lamps", "products:Aurora Desk Lamp"), search(" aurora ", null));
        Bundle exhibitorsOnly = new Bundle();
        // Target 1 limits results to exhibitors, the same value the exhibitor screens put into
        // their searches.
        exhibitorsOnly.putInt("search_target", 1);
        assertEquals(Collections.singletonList("exhibitors:Aurora Lamps"), search("aurora", exhibitorsOnly));

        // As the list recycles rows, the exhibitor's row is offered to the product only if their
        // view types match: the product's row must have its own layout, without the colour strip.
        ListView mixed = searchList("aurora", null);
        ListAdapter rows = mixed.getAdapter();
        View exhibitorRow = rows.getView(0, null, mixed);
        // Passes the exhibitor's view back only when the view types match, as ListView recycling
        // would; with separate types, the product row is built fresh.
        View productRow = rows.getView(1, rows.getItemViewType(1) == rows.getItemViewType(0) ? exhibitorRow : null, mixed);
        assertNotNull(exhibitorRow.findViewById(R.id.color_indicator));
        assertNull(productRow.findViewById(R.id.color_indicator));
        assertEquals("Aurora Desk Lamp", ((TextView) productRow.findViewById(R.id.name)).getText().toString());

        // The list screens' search loader: one entity, with or without a tag tree.
        Bundle args = new Bundle();
        args.putString("EXTRA_SEARCH_TEXT", "snow");
        Cursor c = new GenericEntitySearchListLoader(app(), db(), GenieEntity.EXHIBITOR, args).loadInBackground();
        assertTrue(c.moveToFirst());
        // Joins the name and the count, so one assertion checks that exactly one row, Snowline
        // Gear, matched "snow".
        assertEquals("Snowline Gear|1", c.getString(c.getColumnIndex("name")) + "|" + c.getCount());
        c.close();
    }

    @Test
    public void locationPickerFindsWhatIsAtTheLocationUpToTheLimit() throws Exception {
        loadEvent();
        GenieEntity[] kinds = {GenieEntity.EXHIBITOR, GenieEntity.SESSION, GenieEntity.POI};
        Map<GenieEntity, List<GenericEntityWrapper>> found =
                new LocationPickerLoader(app(), db(), kinds, "Stand A14", 10).loadInBackground();
        assertEquals(Arrays.asList("Calore Energia", "Snowline Gear"), names(found.get(GenieEntity.EXHIBITOR)));
        // A kind that has nothing at the location is present in the map with an empty list.
        assertTrue(found.get(GenieEntity.SESSION).isEmpty());
        assertEquals(Arrays.asList("Workshop: Designing for cold hands"),
                names(new LocationPickerLoader(app(), db(), kinds, "Room 1", 10).loadInBackground().get(GenieEntity.SESSION)));
        // A limit of 1 cuts the two exhibitors at Stand A14 down to one.
        assertEquals(1, new LocationPickerLoader(app(), db(), kinds, "Stand A14", 1).loadInBackground()
                .get(GenieEntity.EXHIBITOR).size());
        // An empty location name returns an empty map, not a map of empty lists.
        assertTrue(new LocationPickerLoader(app(), db(), kinds, "", 10).loadInBackground().isEmpty());
    }

    @Test
    public void permissionGroupDecidesByLoginAndVisitorGroup() throws Exception {
        loadEvent();
        persist(GenieEntity.PERMISSIONGROUP, "{id: 8001, name: 'VIP',"
                + " anonymousPermissionSet: {canOpen: false, canView: false, canFavourite: false},"
                + " everyoneElsePermissionSet: {canOpen: true, canView: true, canFavourite: false},"
                + " visitorGroupPermissionSets: [{visitorGroup: {name: 'attendees'}, canOpen: true, canView: true, canFavourite: true}]}");
        persist(GenieEntity.SESSION, "{id: 1005, name: 'VIP dinner', permissionGroup: {id: 8001},"
                + " runningTime: {from: '2026-12-14T19:00:00Z', to: '2026-12-14T22:00:00Z'},"
                + " eventDay: {name: '2026-12-14'}, locations: [{name: 'Terrace'}]}");
        GenieEntity[] sessions = {GenieEntity.SESSION};
        Acl acl = Acl.getInstance(app());
        AclPermissionGroup group = acl.getPermissionGroup(8001);
        // Id 0 finds no group.
        assertEquals(null, acl.getPermissionGroup(0));
        // A null group allows the action even with no login.
        assertTrue(acl.canPerformAction(null, PermissionGroupAction.VIEW, null));

        // Anonymous users get the group's anonymous set, which denies viewing, so the picker also
        // omits the session at Terrace.
        assertFalse(acl.canPerformAction(null, PermissionGroupAction.VIEW, group));
        assertTrue(names(new LocationPickerLoader(app(), db(), sessions, "Terrace", 10).loadInBackground()
                .get(GenieEntity.SESSION)).isEmpty());

        LoginCredentials anna = VisitorLoginManager.login(app(), "anna.berg@example.com", "winter2026");
        assertEquals("attendees", anna.getPrimaryVisitorGroupName());
        // Anna's primary visitor group matches the attendees set, which allows favouriting, and
        // the picker now returns the session.
        assertTrue(acl.canPerformAction(anna, PermissionGroupAction.FAVOURITE, group));
        assertEquals(Collections.singletonList("VIP dinner"), names(new LocationPickerLoader(app(), db(), sessions,
                "Terrace", 10).loadInBackground().get(GenieEntity.SESSION)));

        // A visitor with an id but no visitor group falls under the everyone-else set: view is
        // allowed, favourite is denied.
        LoginCredentials noGroup = new LoginCredentials("x", "y", new Gson().fromJson("{id: 7002}", VisitorGsonModel.class));
        assertTrue(acl.canPerformAction(noGroup, PermissionGroupAction.VIEW, group));
        assertFalse(acl.canPerformAction(noGroup, PermissionGroupAction.FAVOURITE, group));
    }
}
