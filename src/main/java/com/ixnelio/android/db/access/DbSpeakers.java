/*
 * Builds the SQL that reads speakers and passes it to the inherited query helper, which returns
 * EasyCursors. All queries select the same columns, including a composed display name. Speakers
 * can be listed by id, by their role in a session or subsession, by tag or favourite filter, or by
 * a text search. Every list except the id lookups sorts by last name and then first name, without
 * regard to case. The name expression is package-visible so the visitor queries build names in the
 * same way.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Speaker;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public final class DbSpeakers extends BaseDb implements DataAccessSearch {

    /**
     * In SQLite, NULL || ' ' is NULL, so ifnull turns a missing part into '' instead of leaving a
     * stray space, and trim drops the trailing space. Example: title NULL, firstNames 'Ada',
     * lastNames 'Lovelace' gives 'Ada Lovelace'; title 'Dr' with both names NULL gives 'Dr ',
     * which trim turns into 'Dr'.
     */
    static final String FULL_TITLE_NAMES =
            "trim(ifnull(a.title || ' ', '') || ifnull(a.firstNames || ' ', '') || ifnull(a.lastNames, ''))";
    private static final String ORDER = "a.lastNames COLLATE NOCASE, a.firstNames COLLATE NOCASE";

    public DbSpeakers(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.SPEAKER;
    }

    private static String[] columns() {
        return new String[]{
                "a.id AS _id", "a.id AS id", "a.title AS title", "a.firstNames AS firstNames",
                "a.lastNames AS lastNames", alias(FULL_TITLE_NAMES, "fullTitleNames"),
                "a.companyName AS companyName", "a.jobTitle AS jobTitle", "a.mugShotUrl AS mugShotUrl",
                "a.shareUrl AS shareUrl", "a.fullDescription AS fullDescription",
                CONTACT_COLUMNS,
                alias(Udm.favouriteColumn("speakers", "a.id"), "isFavourite"),
                alias(Udm.noteColumn("speakers", "a.id"), "hasNote")
        };
    }

    public EasyCursor getById(final long id) {
        return query("speakers a", columns(), "a.id=?", new String[]{String.valueOf(id)}, null);
    }

    public EasyCursor getSpeakersByIds(final ArrayList<Long> ids) {
        // ids must not be null; rows come back sorted by id.
        return query("speakers a", columns(), "a.id IN (" + placeholders(ids.size()) + ")", toArgs(ids), "a.id");
    }

    /**
     * The speakers of a session in the given role; the role names the sessions_&lt;role&gt; table.
     */
    public EasyCursor getSpeakersForSession(final long sessionId, final Speaker.SpeakerType type) {
        final String role = type.toString();
        // The role is concatenated into the SQL rather than bound, because SQL parameters carry
        // values and cannot carry table or column names. type.toString() must therefore name both
        // the link table suffix and its speaker-id column, and a null type throws before any query
        // runs.
        return query("speakers a", columns(), "a.id IN (SELECT " + role + " FROM sessions_" + role + " WHERE sessions_id=?)",
                new String[]{String.valueOf(sessionId)}, ORDER);
    }

    public EasyCursor getSpeakersForSubSession(final long subSessionId, final Speaker.SpeakerType type) {
        final String role = type.toString();
        // This is the same construction as the session lookup, run against the subsessions_<role>
        // link tables and keyed on subsessions_id.
        return query("speakers a", columns(), "a.id IN (SELECT " + role + " FROM subsessions_" + role + " WHERE subsessions_id=?)",
                new String[]{String.valueOf(subSessionId)}, ORDER);
    }

    /**
     * The speaker list; tagFilter (tag ids) and the favourite flag are optional.
     */
    public EasyCursor getSpeakers(final ArrayList<String> tagFilter, final boolean isFavourite) {
        final StringBuilder where = new StringBuilder("1=1");
        final List<String> args = new ArrayList<String>();
        if (tagFilter != null && tagFilter.size() > 0) {
            // Only relatedTags is passed here, whereas the product and point-of-interest lists
            // also pass a tags argument.
            appendTagFilter(where, args, "speakers", tagFilter, "relatedTags");
        }
        if (isFavourite) {
            where.append(" AND ").append(Udm.favouriteColumn("speakers", "a.id"));
        }
        return query("speakers a", columns(), where.toString(), args, ORDER, 0);
    }

    @Override
    public EasyCursor search(final String searchText) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        // The text is matched against the composed full name, the company and the job title, so
        // three LIKE arguments are built. Because the match runs on the composed name, a text such
        // as "Ada Love" can match across the first and last names.
        return query("speakers a", columns(), FULL_TITLE_NAMES + " LIKE ? OR a.companyName LIKE ? OR a.jobTitle LIKE ?",
                likeArgs(searchText, 3), ORDER, limit);
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final Long tagId) {
        // The tag is matched through the speakers_relatedTags link table.
        return query("speakers a", columns(), "a.id IN (SELECT speakers_id FROM speakers_relatedTags WHERE relatedTags=?)",
                new String[]{String.valueOf(tagId)}, ORDER);
    }
}
