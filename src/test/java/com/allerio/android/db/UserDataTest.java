/*
 * Tests the user-data layer on an event set up by loadEvent. Favourites and notes are stored
 * through Udm and read back through NotesLoader. A session favourite becomes an agenda row, the
 * dashboard shows per-module counts, and BadgeCounter returns a value per widget, including for QR
 * codes written straight into qrcodes_custom. Every row is scoped by the namespace from
 * DbTestSupport, which each test reads after loading the event. notes() and storeCode keep row
 * formatting and raw inserts out of the test bodies.
 */
package com.allerio.android.db;

import static com.allerio.android.db.DbTestSupport.app;
import static com.allerio.android.db.DbTestSupport.db;
import static com.allerio.android.db.DbTestSupport.namespace;
import static com.allerio.android.db.DbTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.ListAdapter;

import com.allerio.android.ServerTestBase;
import com.allerio.android.activities.DashboardActivity;
import com.ixnelio.android.db.access.DbNotes;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.badgecount.BadgeCounter;
import com.ixnelio.android.db.loaders.NotesLoader;
import com.ixnelio.android.security.VisitorLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Favourites and notes (Udm, DbNotes, NotesLoader), dashboard badges, stored QR codes. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest extends ServerTestBase {

    /**
     * Runs the loader synchronously on the test thread through loadInBackground and turns each row
     * into "name:note:fav=N", so a whole result compares as one list. With no rows, moveToFirst is
     * false and the list stays empty.
     */
    private static List<String> notes() {
        Cursor c = new NotesLoader(app(), db(), null, null).loadInBackground();
        List<String> out = new ArrayList<String>();
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex("name")) + ":" + c.getString(c.getColumnIndex("note"))
                    + ":fav=" + c.getInt(c.getColumnIndex("isFavourite")));
        }
        c.close();
        return out;
    }

    @Test
    public void favouritesAndNotesAreKeptAndListedWithTheirEntity() {
        loadEvent();
        Udm udm = db().getUdm();
        DbNotes dbNotes = db().getNotes();
        long ns = namespace();
        // Before anything is stored, the test expects getNoteId to return -1 for this entity. The
        // same -1 is passed as the note id to udm.note below to add a new note.
        assertEquals(-1, dbNotes.getNoteId("exhibitors", 3001));
        udm.favorite(app(), "exhibitors", 3001, ns, Udm.FavouriteAction.ADD);
        // The same favourite is added twice on purpose. The assertions below still expect one row
        // with fav=1 and a count of 1, so a duplicate add must not add a second favourite.
        udm.favorite(app(), "exhibitors", 3001, ns, Udm.FavouriteAction.ADD);
        udm.note(app(), -1, "exhibitors", 3001L, "Ask about bulk prices", ns, Udm.NoteAction.ADD);
        // The favourite and the note on exhibitor 3001 merge into one row, which carries the
        // exhibitor's name and the favourite flag.
        assertEquals(Collections.singletonList("Aurora Lamps:Ask about bulk prices:fav=1"), notes());
        assertEquals(1, udm.getNumberOfFav(com.ixnelio.common.db.entityfactory.GenieEntity.EXHIBITOR, ns));
    }

    @Test
    public void sessionFavouriteIsAnAgendaItemCarryingTheSession() {
        loadEvent();
        db().getUdm().favorite(app(), "sessions", 1003, namespace(), Udm.FavouriteAction.ADD);
        // Favouring session 1003 must write an agenda item of type session that carries the
        // session's name and start time. Its eventDay matches the day part of the start time.
        assertEquals(Arrays.asList("session|Panel: Light, heat and energy|2027-01-15 10:00:00|2027-01-15"),
                query("SELECT type || '|' || name || '|' || runningTime_from || '|' || eventDay FROM agendaitems"
                        + " WHERE relatedSession=1003"));
    }

    @Test
    public void dashboardShowsBadgeCountsOfTheUsersData() {
        loadEvent();
        long ns = namespace();
        Udm udm = db().getUdm();
        // One exhibitor favourite, one session favourite and two notes on different entity types.
        // The test expects "My agenda (1)" from the session favourite, "My exhibitors (1)" and "My
        // notes (2)", so notes count across all types.
        udm.favorite(app(), "exhibitors", 3002, ns, Udm.FavouriteAction.ADD);
        udm.favorite(app(), "sessions", 1002, ns, Udm.FavouriteAction.ADD);
        udm.note(app(), -1, "speakers", 2001L, "Great talk", ns, Udm.NoteAction.ADD);
        udm.note(app(), -1, "products", 3101L, "Price?", ns, Udm.NoteAction.ADD);

        // Builds the real dashboard with setup(), which runs create, start and resume, and reads
        // each row's label through its toString.
        ListAdapter list = Robolectric.buildActivity(DashboardActivity.class).setup().get().getListView().getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(String.valueOf(list.getItem(i)));
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("My agenda (1)", "My exhibitors (1)", "My notes (2)")));
        // Speakers and Products are matched exactly, so they must show no count, even though each
        // has a note.
        assertTrue(shown.toString(), shown.contains("Speakers") && shown.contains("Products"));
    }

    @Test
    public void badgesFollowTheLoginAndHaveNoneForPlainModules() {
        loadEvent();
        long ns = namespace();
        BadgeCounter counter = new BadgeCounter();
        // Before login, a plain module such as EXHIBITORS yields -1, which the test treats as no
        // badge at all.
        assertEquals(-1, counter.getBadgeForWidget(GenieWidget.EXHIBITORS, ns).perform(app()));
        VisitorLoginManager.login(app(), "anna.berg@example.com", "winter2026");
        db().getUdm().favorite(app(), "sessions", 1001, ns, Udm.FavouriteAction.ADD);
        // After login and one session favourite, the test expects a count of 1 on MY_AGENDA and 0
        // on MY_INBOX. A 0 here is a badge with nothing in it, as opposed to the -1 above.
        assertEquals(1, counter.getBadgeForWidget(GenieWidget.MY_AGENDA, ns).perform(app()));
        assertEquals(0, counter.getBadgeForWidget(GenieWidget.MY_INBOX, ns).perform(app()));
    }

    /** Stores a QR code row of the namespace, as a saved code is kept; entity and entityId may be null. */
    private static void storeCode(long ns, String code, String type, String entity, Long entityId) {
        // _namespace is stored as text. entity and entityId may be null, in which case
        // ContentValues stores SQL NULL, as for an unlinked text code.
        ContentValues row = new ContentValues();
        row.put("_namespace", String.valueOf(ns));
        row.put("type", type);
        row.put("time", "2026-12-14 09:00:00");
        row.put("code", code);
        row.put("entity", entity);
        row.put("entityId", entityId);
        db().getWritableDatabase().insert("qrcodes_custom", null, row);
    }

    @Test
    public void myQrCodesBadgeCountsTheEventsCodesLinkedOrNot() {
        loadEvent();
        long ns = namespace();
        BadgeCounter counter = new BadgeCounter();
        // With no codes stored, MY_QRCODES gives 0 rather than -1.
        assertEquals(0, counter.getBadgeForWidget(GenieWidget.MY_QRCODES, ns).perform(app()));
        storeCode(ns, "EX-3001", "entity", "exhibitors", 3001L);
        storeCode(ns, "it's a note", "text", null, null);
        // This code belongs to namespace ns + 1 and must not be counted. The expected 2 is the
        // linked code plus the unlinked text code of ns, so codes count whether linked or not.
        storeCode(ns + 1, "other event", "text", null, null);
        assertEquals(2, counter.getBadgeForWidget(GenieWidget.MY_QRCODES, ns).perform(app()));
    }
}
