package com.allerio.android.db;

import static com.allerio.android.db.DbTestSupport.app;
import static com.allerio.android.db.DbTestSupport.db;
import static com.allerio.android.db.DbTestSupport.namespace;
import static com.allerio.android.db.DbTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.widget.ListAdapter;

import com.allerio.android.ServerTestBase;
import com.allerio.android.activities.DashboardActivity;
import com.ixnelio.android.db.access.DbNotes;
import com.ixnelio.android.db.access.DbQrCodes;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.badgecount.BadgeCounter;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.loaders.NotesLoader;
import com.ixnelio.android.security.VisitorLoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Favourites and notes (Udm, DbNotes, NotesLoader), J29 dashboard badges, J32 stored QR codes. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest extends ServerTestBase {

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
        assertEquals(-1, dbNotes.getNoteId("exhibitors", 3001));
        udm.favorite(app(), "exhibitors", 3001, ns, Udm.FavouriteAction.ADD);
        udm.favorite(app(), "exhibitors", 3001, ns, Udm.FavouriteAction.ADD);
        udm.note(app(), -1, "exhibitors", 3001L, "Ask about bulk prices", ns, Udm.NoteAction.ADD);
        assertEquals(Collections.singletonList("Aurora Lamps:Ask about bulk prices:fav=1"), notes());
        assertEquals(1, udm.getNumberOfFav(com.ixnelio.common.db.entityfactory.GenieEntity.EXHIBITOR, ns));

        // The details screen finds the note again, so a second save edits it instead of adding one.
        long noteId = dbNotes.getNoteId("exhibitors", 3001);
        udm.note(app(), noteId, "exhibitors", 3001L, "Ask for a catalogue", ns, Udm.NoteAction.ADD);
        udm.favorite(app(), "exhibitors", 3001, ns, Udm.FavouriteAction.REMOVE);
        assertEquals(Collections.singletonList("Aurora Lamps:Ask for a catalogue:fav=0"), notes());

        udm.note(app(), noteId, "exhibitors", 3001L, null, ns, Udm.NoteAction.REMOVE);
        assertEquals(Collections.emptyList(), notes());
        assertEquals(-1, dbNotes.getNoteId("exhibitors", 3001));
    }

    @Test
    public void sessionFavouriteIsAnAgendaItemCarryingTheSession() {
        loadEvent();
        db().getUdm().favorite(app(), "sessions", 1003, namespace(), Udm.FavouriteAction.ADD);
        assertEquals(Arrays.asList("session|Panel: Light, heat and energy|2027-01-15 10:00:00|2027-01-15"),
                query("SELECT type || '|' || name || '|' || runningTime_from || '|' || eventDay FROM agendaitems"
                        + " WHERE relatedSession=1003"));
    }

    @Test
    public void dashboardShowsBadgeCountsOfTheUsersData() {
        loadEvent();
        long ns = namespace();
        Udm udm = db().getUdm();
        udm.favorite(app(), "exhibitors", 3002, ns, Udm.FavouriteAction.ADD);
        udm.favorite(app(), "sessions", 1002, ns, Udm.FavouriteAction.ADD);
        udm.note(app(), -1, "speakers", 2001L, "Great talk", ns, Udm.NoteAction.ADD);
        udm.note(app(), -1, "products", 3101L, "Price?", ns, Udm.NoteAction.ADD);

        ListAdapter list = Robolectric.buildActivity(DashboardActivity.class).setup().get().getListView().getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(String.valueOf(list.getItem(i)));
        }
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("My agenda (1)", "My exhibitors (1)", "My notes (2)")));
        assertTrue(shown.toString(), shown.contains("Speakers") && shown.contains("Products"));
    }

    @Test
    public void badgesFollowTheLoginAndHaveNoneForPlainModules() {
        loadEvent();
        long ns = namespace();
        BadgeCounter counter = new BadgeCounter();
        assertEquals(-1, counter.getBadgeForWidget(GenieWidget.EXHIBITORS, ns).perform(app()));
        VisitorLoginManager.login(app(), "anna.berg@example.com", "winter2026");
        db().getUdm().favorite(app(), "sessions", 1001, ns, Udm.FavouriteAction.ADD);
        assertEquals(1, counter.getBadgeForWidget(GenieWidget.MY_AGENDA, ns).perform(app()));
        assertEquals(0, counter.getBadgeForWidget(GenieWidget.MY_INBOX, ns).perform(app()));

        // A module parcelled across a screen rotation comes back with its link and its badge.
        GenieMobileModule module = DataStoreSingleton.getInstance(app()).getConfig(app()).getWidgets()
                .getModule(app(), GenieWidget.MY_AGENDA);
        Parcel p = Parcel.obtain();
        module.writeToParcel(p, 0);
        p.setDataPosition(0);
        GenieMobileModule back = GenieMobileModule.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(module.getLabel() + "|" + module.getKey(), back.getLabel() + "|" + back.getKey());
        assertEquals(module.getNavigationIntent().getIntent().getComponent(),
                back.getNavigationIntent().getIntent().getComponent());
        assertEquals(1, back.performBadgeCount(app()));
    }

    private static Object qr(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = DbQrCodes.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private static List<String> myCodes(SQLiteDatabase db, long ns) throws Exception {
        Cursor c = (Cursor) qr("getMyQRCodes", new Class<?>[]{SQLiteDatabase.class, android.content.Context.class,
                long.class}, db, app(), ns);
        List<String> out = new ArrayList<String>();
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex("code")) + "|" + c.getString(c.getColumnIndex("name")));
        }
        c.close();
        Collections.sort(out);
        return out;
    }

    @Test
    public void qrCodesAreSavedOnceListedWithTheirEntityAndDeleted() throws Exception {
        loadEvent();
        long ns = namespace();
        SQLiteDatabase db = db().getWritableDatabase();
        Class<?>[] plain = {SQLiteDatabase.class, long.class, String.class, String.class, String.class};
        Class<?>[] linked = {SQLiteDatabase.class, long.class, String.class, String.class, String.class, Long.class};
        assertEquals(true, qr("saveQRCode", plain, db, ns, "it's a note", "text", "Wifi"));
        assertEquals(true, qr("saveQRCode", linked, db, ns, "EX-3001", "entity", "exhibitors", 3001L));
        assertEquals(true, qr("saveQRCode", linked, db, ns, "EX-3001", "entity", "exhibitors", 3001L));
        assertEquals(Arrays.asList("EX-3001|Aurora Lamps", "it's a note|null"), myCodes(db, ns));
        assertEquals(2, new BadgeCounter().getBadgeForWidget(GenieWidget.MY_QRCODES, ns).perform(app()));
        assertEquals(Collections.emptyList(), myCodes(db, ns + 1));

        long id = Long.parseLong(query("SELECT id FROM qrcodes_custom WHERE code='EX-3001'").get(0));
        assertEquals(true, qr("deleteMyQRCode", new Class<?>[]{SQLiteDatabase.class, long.class}, db, id));
        assertEquals(Collections.singletonList("it's a note|null"), myCodes(db, ns));
    }
}
