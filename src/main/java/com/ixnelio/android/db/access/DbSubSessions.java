/*
 * Builds the SQL that reads subsessions and passes it to the inherited query helper, which returns
 * EasyCursors. Every query joins each subsession to its parent session and that session's track.
 * This join supplies the location, colour and permission group that a subsession does not store
 * itself. Rows can be fetched by id, by parent session, by speaker or by a text search. Tag search
 * is not supported.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;

import uk.co.alt236.easycursor.EasyCursor;

public final class DbSubSessions extends BaseDb implements DataAccessSearch {

    /**
     * Tracks are joined on their name rather than an id, because sessions store the track's name.
     * Both joins are outer joins, so a subsession without a session or track still comes back,
     * with null s and t columns.
     */
    private static final String TABLES = "subsessions a LEFT OUTER JOIN sessions s ON (a.session = s.id)"
            + " LEFT OUTER JOIN tracks t ON (s.track = t.name)";
    /**
     * Sorts in programme order: first by start time, then by priority, and then by name to break
     * ties.
     */
    private static final String ORDER = "a.runningTime_from, a.priority, a.name";

    public DbSubSessions(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.SUBSESSION;
    }

    private static String[] columns() {
        // The locations column joins all of a subsession's linked locations with ", ".
        // group_concat yields null when the subsession has no linked locations.
        return new String[]{
                "a.id AS _id", "a.id AS id", "a.name AS name", "a.fullDescription AS fullDescription",
                "a.runningTime_from AS runningTime_from", "a.runningTime_to AS runningTime_to",
                "a.eventDay AS eventDay", "a.session AS session", "a.priority AS priority", "a.shareUrl AS shareUrl",
                "a.addToAgendaMessage AS addToAgendaMessage", "s.location AS location", "t.colour AS colour",
                "s.permissionGroup AS permissionGroup",
                "(SELECT group_concat(locations, ', ') FROM subsessions_locations WHERE subsessions_id = a.id) AS locations",
                alias(Udm.favouriteColumn("subsessions", "a.id"), "isFavourite"),
                alias(Udm.noteColumn("subsessions", "a.id"), "hasNote")
        };
    }

    public EasyCursor getById(final long id) {
        return query(TABLES, columns(), "a.id=?", new String[]{String.valueOf(id)}, null);
    }

    public EasyCursor getSubSessionsByIds(final ArrayList<Long> ids) {
        // ids must not be null; rows come back sorted by id.
        return query(TABLES, columns(), "a.id IN (" + placeholders(ids.size()) + ")", toArgs(ids), "a.id");
    }

    public EasyCursor getSubsessionsForSession(final long sessionId) {
        return query(TABLES, columns(), "a.session=?", new String[]{String.valueOf(sessionId)}, ORDER);
    }

    /**
     * The subsessions the speaker presents, as key speaker or speaker.
     */
    public EasyCursor getSubsessionsForKeySpeaker(final long speakerId) {
        final String id = String.valueOf(speakerId);
        // Collects the subsession ids from four link tables, covering both the speaker-side arrays
        // and the subsession-side arrays, in both the key-speaker and speaker roles. UNION removes
        // repeated ids, and the speaker id is bound once for each of the four placeholders.
        return query(TABLES, columns(),
                "a.id IN (SELECT keySpeakerAtSubSessions FROM speakers_keySpeakerAtSubSessions WHERE speakers_id=?"
                        + " UNION SELECT speakerAtSubSessions FROM speakers_speakerAtSubSessions WHERE speakers_id=?"
                        + " UNION SELECT subsessions_id FROM subsessions_keySpeakers WHERE keySpeakers=?"
                        + " UNION SELECT subsessions_id FROM subsessions_speakers WHERE speakers=?)",
                new String[]{id, id, id, id}, ORDER);
    }

    @Override
    public EasyCursor search(final String searchText) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        // The text is matched against the name and the description, so two LIKE arguments are
        // built.
        return query(TABLES, columns(), "a.name LIKE ? OR a.fullDescription LIKE ?", likeArgs(searchText, 2), ORDER, limit);
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final Long tagId) {
        // There is no tag lookup for subsessions, so this returns null and callers must check for
        // it.
        return null;
    }
}
