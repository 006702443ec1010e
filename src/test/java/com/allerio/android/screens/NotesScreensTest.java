/*
 * Exercises notes and favourites through the screens the app opens. It uses
 * EntityScreensTestBase's helpers to reach exhibitors from the dashboard, tap rows by their text
 * and build each started activity from its own intent. Lists are compared through rows, which
 * joins row texts with '|', so "Snowline Gear|" means exactly one row and "" means none.
 * Server-side state is read back with NetworkDownloader, with an activity as its context. Order
 * matters: loadEvent, and login where it is needed, run before any screen opens, and refresh plus
 * runRequestedSync come before lists are read.
 */
package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.DashboardActivity;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.notes.NoteEditActivity;
import com.allerio.android.activities.myprofile.EmailMyEventActivity;
import com.allerio.android.activities.notes.NotesActivity;

import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.providers.NetworkDownloader;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotesScreensTest extends EntityScreensTestBase {

    /** A note written on an exhibitor's screen is stored and listed under My notes. */
    @Test
    public void noteWrittenOnExhibitorShowsInMyNotes() {
        // loadEvent runs before any screen opens, so the exhibitor list has rows to tap.
        loadEvent();
        ExhibitorListActivity list = exhibitors("aToZ");
        // tap matches by prefix, so "Snowline" picks the first enabled row whose text starts with
        // it.
        tap(list.getListView(), "Snowline");
        ExhibitorDetailsActivity details = started(list, ExhibitorDetailsActivity.class).get();
        // onNoteClick starts the editor; started checks that it is a NoteEditActivity and builds
        // it from that very intent.
        details.onNoteClick(null);
        NoteEditActivity edit = started(details, NoteEditActivity.class).get();
        // The editor's details block shows the exhibitor's full name, which shows that the intent
        // carried the exhibitor.
        assertEquals("Snowline Gear", ((TextView) edit.findViewById(R.id.entityDetailsBlock).findViewById(R.id.name)).getText().toString());
        ((TextView) edit.findViewById(R.id.edit_body)).setText("Bring gloves back");
        // Custom button 1 saves: the editor finishes with RESULT_NOTE_SAVED.
        edit.onCustomButton1Click(null);
        assertTrue(edit.isFinishing());
        assertEquals(NoteEditActivity.RESULT_NOTE_SAVED, shadowOf(edit).getResultCode());
        // My notes is opened fresh from the dashboard, so its rows come from what was stored, not
        // from the editor.
        NotesActivity notes = openModule("My notes", NotesActivity.class);
        assertEquals("Snowline Gear|", rows(notes.getListView()));
    }

    /** Logged in, a star and a note made on an exhibitor's screen reach the server, and Email my event sends them. */
    @Test
    public void starAndNoteReachTheServerForEmailMyEvent() throws Exception {
        loadEvent();
        // Logging in before starring makes these the visitor's changes, which the server reads at
        // the end check.
        login();
        ExhibitorDetailsActivity snowline = starAndNote("Snowline");
        idle();
        EmailMyEventActivity email = openModule("Email my event", EmailMyEventActivity.class);
        // Two lists are offered, and clicking both rows checks both before the send.
        assertEquals(2, email.getListView().getAdapter().getCount());
        shadowOf(email.getListView()).performItemClick(0);
        shadowOf(email.getListView()).performItemClick(1);
        email.onSendEmailClick(null);
        await(email::isFinishing);
        assertEquals("Your event summary is on its way.", ShadowToast.getTextOfLatestToast());
        // The details activity serves only as the downloader's context.
        NetworkDownloader server = new NetworkDownloader(snowline);
        // The favourite exhibitors collection must include exhibitor 3003, and the note collection
        // must hold the written text.
        assertTrue(server.getEntityCollection(GenieEntity.fromString("favouriteexhibitors"), true).getJsonArray().toString()
                .contains("\"exhibitor\":{\"id\":3003}"));
        assertTrue(server.getEntityCollection(GenieEntity.NOTE, true).getJsonArray().toString().contains("Bring gloves back"));
    }

    /** REFRESH after un-starring a server-held favourite: it stays gone, and what was made here shows once. */
    @Test
    public void refreshKeepsTheUnstarredGoneAndShowsNothingTwice() throws Exception {
        loadEvent();
        login();
        // After this refresh and runRequestedSync, Aurora is expected to be starred, which is
        // asserted before it is un-starred.
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.onRefreshClick(null);
        runRequestedSync();
        ExhibitorListActivity list = exhibitors("aToZ");
        tap(list.getListView(), "Aurora");
        ExhibitorDetailsActivity aurora = started(list, ExhibitorDetailsActivity.class).get();
        assertTrue(aurora.getIsFavourite());
        // onFavouriteClick toggles the star, so on the starred Aurora it removes it.
        aurora.onFavouriteClick(null);
        // The second refresh starts from Snowline's details screen after it has been starred and
        // noted, so that sync follows both the removal and the new items.
        starAndNote("Snowline").onRefreshClick(null);
        runRequestedSync();
        // Aurora must not come back from the server, and Snowline must appear once: "Snowline
        // Gear|" is a single row.
        assertEquals("Snowline Gear|", rows(openModule("My exhibitors", ExhibitorListActivity.class).getListView()));
        // Aurora's server-held note and Snowline's new note each show once, giving two rows.
        assertEquals("Aurora Lamps|Snowline Gear|", rows(openModule("My notes", NotesActivity.class).getListView()));
    }

    /** My notes opens the server-held note; changed, then discarded on the phone, it follows on the server. */
    @Test
    public void serverNoteChangedThenDiscardedFollowsOnTheServer() throws Exception {
        loadEvent();
        login();
        // A refresh and sync come first, so the server-held note is listed under My notes.
        Robolectric.buildActivity(DashboardActivity.class).setup().get().onRefreshClick(null);
        runRequestedSync();
        NotesActivity notes = openModule("My notes", NotesActivity.class);
        tap(notes.getListView(), "Aurora");
        NoteEditActivity note = started(notes, NoteEditActivity.class).get();
        // The body is prefilled with the server-held note's text.
        assertEquals("Ask about bulk prices.", ((TextView) note.findViewById(R.id.edit_body)).getText().toString());
        ((TextView) note.findViewById(R.id.edit_body)).setText("Ask about prices for 40");
        note.onCustomButton1Click(null);
        // idle runs pending work before the server collection is read.
        idle();
        NetworkDownloader server = new NetworkDownloader(note);
        String held = server.getEntityCollection(GenieEntity.NOTE, true).getJsonArray().toString();
        // held is passed as the failure message, so a mismatch prints the whole collection. The
        // note keeps id 9004 and its old text is gone, so it was updated, not added.
        assertTrue(held, held.contains("\"id\":9004") && held.contains("Ask about prices for 40") && !held.contains("bulk"));
        // The note is reopened from the same My notes list.
        tap(notes.getListView(), "Aurora");
        note = started(notes, NoteEditActivity.class).get();
        // Custom button 2 asks for confirmation in a dialog, and its positive button confirms the
        // discard.
        note.onCustomButton2Click(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(NoteEditActivity.RESULT_NOTE_DISCARDED, shadowOf(note).getResultCode());
        // The empty string means My notes has no rows left, and "[]" below means the server holds
        // no notes either.
        assertEquals("", rows(openModule("My notes", NotesActivity.class).getListView()));
        assertEquals("[]", server.getEntityCollection(GenieEntity.NOTE, true).getJsonArray().toString());
    }

    /** Opens the exhibitor from the list, stars it and writes a note on it. */
    private static ExhibitorDetailsActivity starAndNote(String exhibitor) {
        ExhibitorListActivity list = exhibitors("aToZ");
        tap(list.getListView(), exhibitor);
        ExhibitorDetailsActivity details = started(list, ExhibitorDetailsActivity.class).get();
        // Starring comes before the note, and both happen on the same details screen.
        details.onFavouriteClick(null);
        details.onNoteClick(null);
        NoteEditActivity edit = started(details, NoteEditActivity.class).get();
        ((TextView) edit.findViewById(R.id.edit_body)).setText("Bring gloves back");
        edit.onCustomButton1Click(null);
        return details;
    }

    /** Started without extras, the editor opens read-only and empty. */
    @Test
    public void noteEditorWithoutExtrasIsReadOnly() {
        // Built with no extras, the editor has no entity, so its body must be empty and disabled.
        NoteEditActivity edit = Robolectric.buildActivity(NoteEditActivity.class).setup().get();
        TextView body = edit.findViewById(R.id.edit_body);
        assertEquals("", body.getText().toString());
        assertFalse(body.isEnabled());
    }

    /** The editor refuses an empty note, reports an unchanged one, and a second edit updates the same note. */
    @Test
    public void noteEditorRefusesEmptyAndEditsInPlace() {
        loadEvent();
        ExhibitorListActivity list = exhibitors("aToZ");
        tap(list.getListView(), "Aurora");
        ExhibitorDetailsActivity details = started(list, ExhibitorDetailsActivity.class).get();
        details.onNoteClick(null);
        NoteEditActivity edit = started(details, NoteEditActivity.class).get();
        // Saving with an empty body must show the note_empty toast and leave the editor open.
        edit.onCustomButton1Click(null);
        assertEquals(edit.getString(R.string.note_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        ((TextView) edit.findViewById(R.id.edit_body)).setText("First");
        // This save stores "First" as the exhibitor's note.
        edit.onCustomButton1Click(null);
        // The editor is reopened twice: writing "First" again gives RESULT_NOTE_UNCHANGED, then
        // "Second" gives RESULT_NOTE_SAVED.
        for (String text : new String[] {"First", "Second"}) {
            details.onNoteClick(null);
            edit = started(details, NoteEditActivity.class).get();
            ((TextView) edit.findViewById(R.id.edit_body)).setText(text);
            edit.onCustomButton1Click(null);
            assertEquals(text.equals("First") ? NoteEditActivity.RESULT_NOTE_UNCHANGED : NoteEditActivity.RESULT_NOTE_SAVED,
                    shadowOf(edit).getResultCode());
        }
        // The notes are read straight from the database: one row holding "Second" shows that the
        // edits changed the first note instead of adding new ones. The cursor is closed after use.
        Cursor notes = DataStoreSingleton.getInstance(edit).getDB().getNotes().getNotes(-1, null, null);
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("Second", notes.getString(notes.getColumnIndex("note")));
        notes.close();
    }
}
