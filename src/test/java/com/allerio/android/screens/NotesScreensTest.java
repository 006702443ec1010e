package com.allerio.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.activities.notes.NoteEditActivity;
import com.allerio.android.activities.notes.NotesActivity;

import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotesScreensTest extends EntityScreensTestBase {

    /** A note written on an exhibitor's screen is stored and listed under My notes. */
    @Test
    public void noteWrittenOnExhibitorShowsInMyNotes() {
        loadEvent();
        ExhibitorListActivity list = exhibitors("aToZ");
        tap(list.getListView(), "Snowline");
        ExhibitorDetailsActivity details = started(list, ExhibitorDetailsActivity.class).get();
        details.onNoteClick(null);
        NoteEditActivity edit = started(details, NoteEditActivity.class).get();
        assertEquals("Snowline Gear", ((TextView) edit.findViewById(R.id.entityDetailsBlock).findViewById(R.id.name)).getText().toString());
        ((TextView) edit.findViewById(R.id.edit_body)).setText("Bring gloves back");
        edit.onCustomButton1Click(null);
        assertTrue(edit.isFinishing());
        assertEquals(NoteEditActivity.RESULT_NOTE_SAVED, shadowOf(edit).getResultCode());
        NotesActivity notes = openModule("My notes", NotesActivity.class);
        assertEquals("Snowline Gear|", rows(notes.getListView()));
    }

    /** My notes lists a note by its entity; a tap opens it, and discarding it empties the list. */
    @Test
    public void myNotesRowOpensNoteAndDiscardRemovesIt() {
        loadEvent();
        Context app = RuntimeEnvironment.getApplication();
        DataStoreSingleton.getInstance(app).getDB().getUdm().note(app, -1, "speakers", 2002L, "Ask for slides",
                DataStoreSingleton.getInstance(app).getConfig(app, false).getNamespace(), Udm.NoteAction.ADD);
        NotesActivity notes = openModule("My notes", NotesActivity.class);
        tap(notes.getListView(), "");
        NoteEditActivity note = started(notes, NoteEditActivity.class).get();
        assertEquals("Ask for slides", ((TextView) note.findViewById(R.id.edit_body)).getText().toString());
        note.onCustomButton2Click(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(NoteEditActivity.RESULT_NOTE_DISCARDED, shadowOf(note).getResultCode());
        notes = openModule("My notes", NotesActivity.class);
        assertEquals("", rows(notes.getListView()));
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
        edit.onCustomButton1Click(null);
        assertEquals(edit.getString(R.string.note_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        ((TextView) edit.findViewById(R.id.edit_body)).setText("First");
        edit.onCustomButton1Click(null);
        for (String text : new String[] {"First", "Second"}) {
            details.onNoteClick(null);
            edit = started(details, NoteEditActivity.class).get();
            ((TextView) edit.findViewById(R.id.edit_body)).setText(text);
            edit.onCustomButton1Click(null);
            assertEquals(text.equals("First") ? NoteEditActivity.RESULT_NOTE_UNCHANGED : NoteEditActivity.RESULT_NOTE_SAVED,
                    shadowOf(edit).getResultCode());
        }
        Cursor notes = DataStoreSingleton.getInstance(edit).getDB().getNotes().getNotes(-1, null, null);
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("Second", notes.getString(notes.getColumnIndex("note")));
        notes.close();
    }
}
