/*
 * Shows, creates, edits or discards a note tied to another entity, such as an event. onCreate
 * reads the note and its entity from the database when an entity_id extra is present, and
 * otherwise from the NOTE_* extras. It then picks an editable or a read-only layout, depending on
 * whether the notes action is allowed for that entity type. Save writes through commitNote with
 * ADD only when the text has changed, and discard writes with REMOVE; each sets a RESULT_NOTE_*
 * code for the caller and finishes. Edited text survives a configuration change through the
 * retained-instance hook, which onCreate reads back.
 */
package com.allerio.android.activities.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.adapters.base.EntityAdaptorUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.config.features.ActionsAllowed;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.alt236.easycursor.EasyCursor;

public class NoteEditActivity extends GenieBaseActivity {

    // intent extras
    public static final String NOTE_CONTENT_EXTRA = "note_content";

    /**
     * These keys describe the associated entity of a new note and are read only when no entity_id
     * extra is supplied.
     */
    public static final String NOTE_ASSOC_ENTITY_NAME = "NOTE_ASSOC_ENTITY_NAME";
    public static final String NOTE_ASSOC_ENTITY_TYPE = "NOTE_ASSOC_ENTITY_TYPE";
    public static final String NOTE_ASSOC_ENTITY_ID = "NOTE_ASSOC_ENTITY_ID";
    public static final String NOTE_ASSOC_ENTITY_IMAGEURL = "NOTE_ASSOC_ENTITY_IMAGEURL";
    public static final String NOTE_ASSOC_ENTITY_IS_FAV = "NOTE_ASSOC_ENTITY_IS_FAV";
    public static final String NOTE_ASSOC_ENTITY_HAS_NOTE = "NOTE_ASSOC_ENTITY_HAS_NOTE";

    // return result codes
    public static final int RESULT_NOTE_SAVED = 11;
    /**
     * Passed to setResult: SAVED after a changed text was written, UNCHANGED when the text equals
     * what was loaded, and DISCARDED after a REMOVE.
     */
    public static final int RESULT_NOTE_DISCARDED = 12;
    public static final int RESULT_NOTE_UNCHANGED = 13;

    // calling result codes
    public static final int  ACTION_EDIT_NOTE = 10001;

    private TextView mNoteEdit;

    private String mOriginalText = null;

    /**
     * -1 marks a new note that is not yet in the database, and this value is passed to Udm.note as
     * it is.
     */
    private long mEntityId = -1L; // entry id of this note in the DB

    /**
     * Stays -1 when neither the database row nor the extras supply an id.
     */
    private Long mAssocEntityId = -1L; // id of the associated entity (event etc)
    private String mAssocEntityType = null; // type of the associated entity (event etc)
    private String mAssocEntityName = null; // name of the associated entity (event etc)
    private String mAssocEntityImageUrl = null; // image url of the associated entity (event etc)
    private boolean mAssocEntityIsFav; // is this associated entity a fav/note
    private boolean mAssocEntityHasNote; // does this associated entity have a note

    public static final int LOADER_ID = 1;


    /**
     * ADD sends the current edit-box text, while any other action sends null text. Both paths pass
     * the same note id, entity type, entity id and namespace, so the same record is targeted.
     */
    private void commitNote(Udm.NoteAction action) {
        if (action == Udm.NoteAction.ADD) { //add or update
            getDatabase().getUdm().note(
                    this,  // context
                    mEntityId,  // entity id
                    mAssocEntityType, // entity type
                    mAssocEntityId, // entity item id
                    mNoteEdit.getText().toString(),  // note text
                    getConfig().getNamespace(), // namespace
                    action);
        } else { //remove
            getDatabase().getUdm().note(
                    this,  // context
                    mEntityId,  // entity id
                    mAssocEntityType, // entity type
                    mAssocEntityId, // entity item id
                    null,  // note text
                    getConfig().getNamespace(), // namespace
                    action);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        boolean isActionAllowed = false;

        Bundle b = getIntent().getExtras();
        // Non-null only after a configuration change, when it holds the text returned by
        // onRetainCustomNonConfigurationInstance. It takes priority over the loaded text further
        // down.
        Object restoredText = getLastCustomNonConfigurationInstance();

        if (b != null) {
            // A missing entity_id yields -1, which selects the new-note branch.
            mEntityId = b.getLong("entity_id", -1L);

            if (mEntityId != -1L) {
                // exisiting note so load from db
                EasyCursor cursor = getDatabase().getNotes().getNotes(mEntityId, null, null);

                // Only the first row is read. If the cursor has no rows, the fields keep their
                // defaults: the text becomes "" below and the entity id stays -1.
                if (DbHelper.has(cursor)) {
                    cursor.moveToFirst();
                    // setup note
                    mOriginalText = cursor.optString("note");
                    // set associated entity
                    mAssocEntityName = cursor.optString("name");
                    mAssocEntityType = cursor.optString("entity");
                    mAssocEntityId = cursor.optLong("entityId");
                    mAssocEntityImageUrl = cursor.optString("image");
                    mAssocEntityHasNote = cursor.optBoolean("hasNote");
                    mAssocEntityIsFav = cursor.optBoolean("isFavourite");
                }
                close(cursor);
            } else {
                // new note so load params from intent
                mOriginalText = b.getString(NOTE_CONTENT_EXTRA);

                // set associated entity
                mAssocEntityName = b.getString(NOTE_ASSOC_ENTITY_NAME);
                mAssocEntityType = b.getString(NOTE_ASSOC_ENTITY_TYPE);
                mAssocEntityId = b.getLong(NOTE_ASSOC_ENTITY_ID, -1L);
                mAssocEntityImageUrl = b.getString(NOTE_ASSOC_ENTITY_IMAGEURL);
                mAssocEntityIsFav = b.getBoolean(NOTE_ASSOC_ENTITY_IS_FAV, false);
                mAssocEntityHasNote = b.getBoolean(NOTE_ASSOC_ENTITY_HAS_NOTE, false);

            }

            // does the user have action access
            isActionAllowed = getFeatureConfig().getMyEventFeatures().getAllowedActions().
                    isActionAllowed(GenieEntity.fromString(mAssocEntityType), ActionsAllowed.Action.NOTES);

            // set-up ui

            if (isActionAllowed) {
                setContentView(R.layout.activity_note_edit); // use the editable edit text view if allowed to edit note
            } else {
                setContentView(R.layout.activity_note_readonly);
            }

            // Both layouts provide R.id.edit_body, so the same lookup works for the editable and
            // the read-only variant.
            mNoteEdit = (TextView) findViewById(R.id.edit_body);

            // Defaulting to "" means the equality test in onCustomButton1Click never compares
            // against null.
            if (mOriginalText == null) {
                mOriginalText = ""; //$NON-NLS-1$
            }

            // add the entity details that the note is tied to
            populateEntityDetails(findViewById(R.id.entityDetailsBlock), b);

            // Restored text wins, so edits made before a rotation are not replaced by the stored
            // note.
            if (restoredText != null) {
                mNoteEdit.setText((CharSequence) restoredText);
            } else {
                mNoteEdit.setText(mOriginalText); // populate the note edit text box with the passed in note text
            }

        } else {
            // Without extras, the read-only layout is used and isActionAllowed stays false. The
            // bottom bar is hidden, the field is disabled below, and the entity details block is
            // not filled.
            setContentView(R.layout.activity_note_readonly);
            mNoteEdit = (TextView) findViewById(R.id.edit_body);
        }

        findViewById(R.id.section_divider).setBackgroundColor(getActionbarCommon().getDetailsTitleColour());


        // Only a permitted user gets the bottom bar, with its save and discard buttons and their
        // icons and labels.
        if (isActionAllowed) {
            getBottomActionbar().setVisibility(true);

            getBottomActionbar().setupCustomButton1(
                    R.drawable.ic_action_light_accept,// custom icon
                    getString(R.string.actionbar_action_save_note));

            getBottomActionbar().setupCustomButton2(
                    R.drawable.ic_action_light_discard,// custom icon
                    getString(R.string.discard));

            getBottomActionbar().displayCustomButton1(true);
            getBottomActionbar().displayCustomButton2(true);
        } else { // no permissions to edit note
            getBottomActionbar().setVisibility(false);
            // Disabled and unfocusable, so the read-only text cannot be changed and cannot take
            // keyboard focus.
            mNoteEdit.setEnabled(false);
            mNoteEdit.setFocusable(false);
        }


    }


    public void onCustomButton1Click(View v) {

        // An empty note cannot be saved: a toast is shown and the activity stays open.
        if (StringUtils.has(mNoteEdit)) {
            int resultCode;
            Intent resultData = new Intent();

            // Comparing with the loaded text avoids a needless write. For example, opening "buy
            // milk" and saving it untouched returns RESULT_NOTE_UNCHANGED with no commit.
            if (mNoteEdit.getText().toString().equals(mOriginalText)) {
                resultCode = RESULT_NOTE_UNCHANGED;

            } else {
                resultCode = RESULT_NOTE_SAVED;
                commitNote(Udm.NoteAction.ADD);
            }

            // The result intent carries no data, so callers tell the outcomes apart by the result
            // code alone.
            setResult(resultCode, resultData);
            finish();

        } else {
            UserNotificationManager.showToast(this, R.string.note_empty);
        }
    }

    public void onCustomButton2Click(View v) {
        // Removing a note that still has text needs confirmation. An empty box is discarded at
        // once, with the same toast, result code and REMOVE.
        if (StringUtils.has(mNoteEdit)) {
            new AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_launcher)
            .setTitle(R.string.message_discard_title)
            .setMessage(R.string.note_delete_msg)
            .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
                // Choosing no only closes the dialog; the note and the activity stay as they were.
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // do nothing
                }
            })
            .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    UserNotificationManager.showToast(NoteEditActivity.this, getString(R.string.note_discarded), UserNotificationManager.ToastType.SUCCESS);
                    // The result is set before finish so the caller receives
                    // RESULT_NOTE_DISCARDED, with null data.
                    setResult(RESULT_NOTE_DISCARDED, null);
                    commitNote(Udm.NoteAction.REMOVE);
                    finish();
                }
            })
            .create()
            .show();
        } else {
            UserNotificationManager.showToast(this, R.string.note_discarded, UserNotificationManager.ToastType.SUCCESS);
            setResult(RESULT_NOTE_DISCARDED, null);
            commitNote(Udm.NoteAction.REMOVE);
            finish();
        }

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Read back in onCreate as restoredText so the next instance keeps the edited text.
        return mNoteEdit.getText().toString();
    }

    /**
     * Populate the entity details (note is attached to this entity).
     *
     */
    private void populateEntityDetails(View v, Bundle b) {

        // The views are looked up inside the passed block view, not across the whole activity
        // layout.
        TextView name = (TextView) v.findViewById(R.id.name);
        ImageView favStar = (ImageView) v.findViewById(R.id.favourite_star);
        ImageView photo = (ImageView) v.findViewById(R.id.photo);

        name.setText(mAssocEntityName);

        int defaultIcon;

        // The "visitors" type gets the person icon and every other type the important icon. This
        // icon is passed to setFavourite as the default.
        if ("visitors".equals(mAssocEntityType)) {
            defaultIcon = R.drawable.ic_action_blue_person;
        } else {
            defaultIcon = R.drawable.ic_action_blue_important;
        }

        // When there is no image URL, the photo view keeps whatever the layout gives it.
        if (StringUtils.has(mAssocEntityImageUrl)) {
            ImageLoader.getInstance().displayImage(mAssocEntityImageUrl, photo);
        }

        EntityAdaptorUtils.setFavourite(favStar, mAssocEntityIsFav, mAssocEntityHasNote, defaultIcon);

    }
}
