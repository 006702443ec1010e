/*
 * Reads session data for lists, detail views, location maps and search, always from the readable
 * database and mostly returning cursors. Most queries left-join sessions to agendaitems and notes
 * on relatedSession and turn those joins into the isFavourite and hasNote flags given by the two
 * shared column expressions. Those joins can yield one row per matching agenda item or note, so
 * most queries are DISTINCT. getByLocation, the exhibitor, key speaker and track lists, and
 * searchForLocation pass their filter through appendPermissionsCheck. The single-session, by-id,
 * location and text search queries do not.
 */
package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.interfaces.DataAccessLocation;
import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

public final class DbSessions extends BaseDb implements DataAccessLocation, DataAccessSearch {
    // True when the session has a matching agenda item / note.
    static final String FAV_COLUMN = "(ifnull(f.relatedSession, 0) > 0)";
    /**
     * Both flags are SQL expressions, not column names, so a query using them must join
     * agendaitems as f and, for NOTE_COLUMN, notes as n. ifnull turns a missing join row into 0,
     * so a session with no agenda item gives isFavourite 0.
     */
    static final String NOTE_COLUMN = "(ifnull(n.relatedSession, 0) > 0)";

    public DbSessions(final Context context, final GenieConnectDatabase database) {
        super(context, database);
    }

    @Override
    public EasyCursor getByLocation(final String locationName) {
        // A null name is swapped for a fixed placeholder so the bound argument is never null.
        // locations=? compares exactly against the sessions_locations join, so a session listed
        // under several locations is found through any one of them.
        final String correctedLocationName = (locationName == null) ? "!$%^NO_LOCATION&**^*" : locationName;

        final String[] sqlSelect = {"a.id _id",
                "a.id id",
                "a.name name",
                "a.fullDescription fullDescription",
                alias(FAV_COLUMN, "isFavourite"),
                alias(NOTE_COLUMN, "hasNote")
        };

        final String sqlWhereParam = appendPermissionsCheck("locations=?");
        final String[] sqlWhereParamArgs = {correctedLocationName};

        final EasyCompatSqlModelBuilder queryBuilder = new EasyCompatSqlModelBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("sessions a"
                + " LEFT OUTER JOIN sessions_locations sl ON(sl.sessions_id = a.id)"
                + " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)"
                + " LEFT OUTER JOIN notes n ON (a.id = n.relatedSession)");
        queryBuilder.setQueryParams(sqlSelect, sqlWhereParam, sqlWhereParamArgs, null, null, null);

        return queryBuilder.build().execute(getReadableDatabase());
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.SESSION;
    }

    /**
     * Gets a single session item by it's id.
     *
     * @param sessionId The id of the session.
     */
    public EasyCursor getSession(final long sessionId) {

        // Columns added without a table prefix, such as track or location, resolve to whichever
        // joined table holds them. Tracks are joined on name, so colour is null when the session's
        // track text has no matching tracks row. This lookup applies no permission check.
        final GenieQueryBuilder qBuilder = new GenieQueryBuilder();
        qBuilder.addColumn("a", "id", "id");
        qBuilder.addColumn("a", "name", "name");
        qBuilder.addColumn("a", "runningTime_from", "runningTime_from");
        qBuilder.addColumn("a", "runningTime_to", "runningTime_to");
        qBuilder.addColumn("a", "fullDescription", "fullDescription");
        qBuilder.addColumn("a", "eventDay", "eventDay");
        qBuilder.addColumn("track");
        qBuilder.addColumn("location");
        qBuilder.addColumn("addToAgendaMessage");
        qBuilder.addColumn("leadChair");
        qBuilder.addColumn("shareUrl");
        qBuilder.addColumn("permissionGroup");
        qBuilder.addColumn("b", "colour", "colour");

        qBuilder.addColumn(FAV_COLUMN, "isFavourite");
        qBuilder.addColumn(NOTE_COLUMN, "hasNote");

        qBuilder.addTable("sessions", "a");
        qBuilder.addLeftJoin("tracks", "b", "(a.track = b.name)");
        qBuilder.addLeftJoin("agendaitems", "f", "(a.id = f.relatedSession)");
        qBuilder.addLeftJoin("notes", "n", "(a.id = n.relatedSession)");


        qBuilder.addWhere("a.id=?", String.valueOf(sessionId));

        qBuilder.setDistinct(true);

        return qBuilder.build().execute(getReadableDatabase());
    }

    /**
     * Get sessions with given session ids as EasyCursor.
     *
     * @param sessionIds ArrayList of ids of sessions to query.
     */
    public EasyCursor getSessionsById(final ArrayList<Long> sessionIds) {
        EasyCursor cursor = null;
        // A null or empty list returns null rather than an empty cursor, so callers must check for
        // null.
        if (sessionIds != null && sessionIds.size() > 0) {
            final GenieQueryBuilder qBuilder = new GenieQueryBuilder();
            qBuilder.addColumn("a", "id", "id");
            qBuilder.addColumn("a", "name", "name");
            qBuilder.addColumn("a", "runningTime_from", "runningTime_from");
            qBuilder.addColumn("a", "runningTime_to", "runningTime_to");
            qBuilder.addColumn("a", "fullDescription", "fullDescription");
            qBuilder.addColumn("a", "eventDay", "eventDay");
            qBuilder.addColumn("track");
            qBuilder.addColumn("location");
            qBuilder.addColumn("addToAgendaMessage");
            qBuilder.addColumn("leadChair");
            qBuilder.addColumn("shareUrl");
            qBuilder.addColumn("permissionGroup");
            qBuilder.addColumn("b", "colour", "colour");

            qBuilder.addColumn(FAV_COLUMN, "isFavourite");
            qBuilder.addColumn(NOTE_COLUMN, "hasNote");

            qBuilder.addTable("sessions", "a");
            qBuilder.addLeftJoin("tracks", "b", "(a.track = b.name)");
            qBuilder.addLeftJoin("agendaitems", "f", "(a.id = f.relatedSession)");
            qBuilder.addLeftJoin("notes", "n", "(a.id = n.relatedSession)");

            // Results come back ordered by id, not in the order of the given list.
            qBuilder.addOrderBy("id");

            // The filter uses one placeholder per id. For ids [4, 9] it is a.id=? OR a.id=? with
            // arguments {"4", "9"}. The first placeholder is written before the loop, which is why
            // the loop starts at 1.
            String where = "a.id=?";
            int x;
            for (x = 1; x < sessionIds.size(); x++) {
                where = where + " OR a.id=?";
            }

            final String[] sqlWhereParamArgs = new String[sessionIds.size()];
            for (x = 0; x < sessionIds.size(); x++) {
                sqlWhereParamArgs[x] = String.valueOf(sessionIds.get(x));
            }
            qBuilder.addWhere(where, sqlWhereParamArgs);

            qBuilder.setDistinct(true);

            cursor = qBuilder.build().execute(getReadableDatabase());
        }

        return cursor;
    }

    /**
     * Get the minimum running time from and maximum running time to for a number of sessions.
     *
     * @param addMeetings If true then the running times of meetings are also considered in
     *                    calculating the result.
     * @return An array of two strings (minimum running time from, maximum running time to).
     */
    public String[] getSessionCalendarLimits(final boolean addMeetings) {
        final SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        String q = "";
        String[] s;

        if (addMeetings == true) {
            // The times of all three tables in one column each, so that an empty table adds none.
            q = "(SELECT runningTime_from, runningTime_to FROM sessions UNION ALL SELECT runningTime_from, runningTime_to FROM agendaitems"
                    + " UNION ALL SELECT runningTime_from, runningTime_to FROM meetings)";
            // TIME() keeps only the time of day, so dates are ignored. Sessions running 09:00 to
            // 10:00 on one day and 08:30 to 17:00 on another give start 08:30:00 and finish
            // 17:00:00.
            s = new String[]{"MIN(TIME(runningTime_from)) start",
                    "MAX(TIME(runningTime_to)) finish"};
        } else {
            q = "sessions";
            s = new String[]{"MIN(TIME(runningTime_from)) start",
                    "MAX(TIME(runningTime_to)) finish"};
        }

        qBuilder.setTables(q);

        final Cursor c = qBuilder.query(getReadableDatabase(), s, null, null, null, null, null);
        // An aggregate query without GROUP BY always yields one row, so moveToFirst succeeds even
        // when the tables are empty; start and finish are then null.
        c.moveToFirst();
        final String start = c.getString(c.getColumnIndexOrThrow("start"));
        final String finish = c.getString(c.getColumnIndexOrThrow("finish"));
        DbHelper.close(c);

        return new String[]{start, finish};
    }

    /**
     * Get the locations for a given session, ordered by sequence number and name.
     *
     * @param sessionId The session to search for.
     */
    public EasyCursor getSessionLocations(final long sessionId) {
        final String[] sqlSelect = {
                alias("sl.seqNo", "seqNo"),
                alias("sl.locations", "name"),
                alias("l.mapPosition_map", "map")
        };

        final String[] sqlWhereParamArgs = {
                String.valueOf(sessionId)
        };

        // Whatever getStringCollation returns is appended after name, so it attaches to that last
        // sort term only, while seqNo sorts by its stored value.
        final String sqlSortOrder = "seqNo, name" + getStringCollation();

        final EasyCompatSqlModelBuilder queryBuilder = new EasyCompatSqlModelBuilder();
        // The left join keeps a location listed for the session even when no locations row has
        // that name, in which case map is null.
        queryBuilder.setTables("sessions_locations sl LEFT OUTER JOIN locations l "
                + "ON (sl.locations = l.name)");
        queryBuilder.setQueryParams(sqlSelect,
                "sl.sessions_id=?", sqlWhereParamArgs,
                null, null, sqlSortOrder);

        return queryBuilder.build().execute(getReadableDatabase());
    }

    /**
     * Gets the sessions being presented by an exhibitor.
     *
     * @param exhibitorId The id of the exhibitor to search for.
     */
    public EasyCursor getSessionsForExhibitor(final long exhibitorId) {
        final String[] sqlSelect = {"a.id _id",
                "a.id id",
                "a.name name",
                "a.runningTime_from runningTime_from",
                "a.runningTime_to runningTime_to",
                "track",
                "location",
                "colour",
                "a.fullDescription fullDescription",
                "leadChair",
                "shareUrl",
                alias(FAV_COLUMN, "isFavourite")
        };

        // The filter on c.exhibitors_id drops rows where the exhibitors_sessions join found
        // nothing. The left join therefore acts as an inner one: only linked sessions come back,
        // ordered by start time.
        final String sqlWhereParam = appendPermissionsCheck("c.exhibitors_id=?");
        final String[] sqlWhereParamArgs = {String.valueOf(exhibitorId)};

        final EasyCompatSqlModelBuilder queryBuilder = new EasyCompatSqlModelBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables(" sessions a LEFT OUTER JOIN exhibitors_sessions c ON (c.sessions = a.id)"
                + " LEFT OUTER JOIN tracks b ON (a.track = b.name)"
                + " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)");
        queryBuilder.setQueryParams(sqlSelect, sqlWhereParam, sqlWhereParamArgs, null, null, "a.runningTime_from");

        return queryBuilder.build().execute(getReadableDatabase());
    }

    /**
     * Gets the sessions a key speaker presents (chairs, speaks at, etc).
     *
     * @param keySpeakerId The id of the key speaker to search for.
     */
    public EasyCursor getSessionsForKeySpeaker(final long keySpeakerId) {
        final String[] sqlSelect = {"a.id AS _id",
                "a.id AS id",
                "a.name AS name",
                "a.runningTime_from AS runningTime_from",
                "a.runningTime_to AS runningTime_to",
                "track",
                "location",
                "colour",
                "a.fullDescription AS fullDescription",
                "leadChair",
                "shareUrl",
                alias(FAV_COLUMN, "isFavourite")
        };

        // A speaker can be linked to a session through any of four role tables. The same id is
        // bound once per placeholder, four times in all. DISTINCT merges the repeated rows when
        // one speaker holds several roles in one session.
        final String sqlWhereParam = appendPermissionsCheck("(c.speakers_id=? OR d.speakers_id=? OR e.speakers_id=? OR g.speakers_id=?)");
        final String[] sqlWhereParamArgs = {String.valueOf(keySpeakerId), String.valueOf(keySpeakerId), String.valueOf(keySpeakerId), String.valueOf(keySpeakerId)};

        final EasyCompatSqlModelBuilder queryBuilder = new EasyCompatSqlModelBuilder();
        queryBuilder.setDistinct(true);

        queryBuilder.setTables(" sessions a LEFT OUTER JOIN speakers_keySpeakerAtSessions c ON (c.keySpeakerAtSessions = a.id)"
                + " LEFT OUTER JOIN speakers_speakerAtSessions d ON (d.speakerAtSessions = a.id)"
                + " LEFT OUTER JOIN speakers_leadChairAtSessions e ON (e.leadChairAtSessions = a.id)"
                + " LEFT OUTER JOIN speakers_coChairAtSessions g ON (g.coChairAtSessions = a.id)"
                + " LEFT OUTER JOIN tracks b ON (a.track = b.name)"
                + " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)");
        queryBuilder.setQueryParams(sqlSelect, sqlWhereParam, sqlWhereParamArgs, null, null, null);

        return queryBuilder.build().execute(getReadableDatabase());
    }


    /**
     * Gets sessions and their locations where the location's details can't be found.
     */
    public EasyCursor getSessionsWithoutLocation() {
        // Each session-location pair from sessions_locations is a candidate row. After the left
        // join to locations, mapPosition_vectors is null both when the name has no locations row
        // and when that row has no vectors, so both cases are returned. Session columns are null
        // when a link names a session that is missing.
        final String[] sqlSelect = {
                "sessions.id AS _id",
                "sessions.id AS sid",
                "sessions.name AS sn",
                "sessions_locations.locations AS ln"
        };

        final EasyCompatSqlModelBuilder queryBuilder = new EasyCompatSqlModelBuilder();
        queryBuilder.setDistinct(true);
        queryBuilder.setTables("sessions_locations"
                + " LEFT OUTER JOIN sessions"
                + " ON (sessions_locations.sessions_id = sessions.id)"
                + " LEFT OUTER JOIN locations"
                + " ON (sessions_locations.locations = locations.name)");
        queryBuilder.setQueryParams(sqlSelect, "mapPosition_vectors IS NULL", null, null, null, null);

        return queryBuilder.build().execute(getReadableDatabase());
    }

    /**
     * Gets the track list used by the sessions.
     */
    public EasyCursor getTracks(final String day, final boolean includeMeetings) {
        // Without meetings, this lists each distinct track, colour and priority of the permitted
        // sessions, optionally for one day. With meetings, rows are grouped by track, and HAVING
        // max(f.relatedSession)>0 keeps only tracks with at least one session on the agenda. A
        // fixed 'My Meetings' row is then added from the meetings table by UNION. If no meeting
        // matches, that row is absent.
        final SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        final String[] qSelect = new String[]{"0 _id",
                "track",
                "colour",
                "priority"};

        // The present-columns set mirrors qSelect exactly, so buildUnionSubQuery emits each select
        // entry unchanged rather than as NULL.
        final Set<String> ss = new HashSet<String>();
        ss.add("0 _id");
        ss.add("track");
        ss.add("colour");
        ss.add("priority");

        String q = "sessions a LEFT OUTER JOIN tracks b ON (a.track = b.name) LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)";
        String qWhere = null;
        String[] qWhereArgs = null;
        if (day != null) {
            qWhere = "a.eventDay=?";
            qWhereArgs = new String[]{day};
        }
        String qGroupBy = null;
        String qHaving = null;
        if (includeMeetings == true) {
            qGroupBy = "track, colour, priority";
            qHaving = "(max(f.relatedSession)>0)";

        }
        // The collation suffix attaches to track, the last sort term.
        final String qOrderBy = "priority, track" + getStringCollation();
        final String qWhereWithPermissions = appendPermissionsCheck(qWhere);

        qBuilder.setDistinct(true);
        qBuilder.setTables(q);

        EasyCompatSqlModelBuilder queryBuilder = null;

        if (includeMeetings == false) {
            queryBuilder = new EasyCompatSqlModelBuilder();
            queryBuilder.setDistinct(true);
            queryBuilder.setTables(q);
            queryBuilder.setQueryParams(qSelect, qWhereWithPermissions, qWhereArgs, qGroupBy, qHaving, qOrderBy);
        } else {
            final String subQuery1 = qBuilder.buildUnionSubQuery("source_table", qSelect, ss, 0, "TEXT", qWhereWithPermissions, qWhereArgs, qGroupBy, qHaving);

            final String[] qSelectMeetings = new String[]{"0 _id", "'My Meetings' track", "'#000000' colour", "100 priority"};
            q = "meetings a";
            // The set is rebuilt to match qSelectMeetings for the same reason. The literal
            // priority 100 places the meetings row by the priority, track order used across the
            // whole union.
            ss.remove("track");
            ss.remove("colour");
            ss.remove("priority");
            ss.remove("permissionGroup");
            ss.add("'My Meetings' track");
            ss.add("'#000000' colour");
            ss.add("100 priority");
            qBuilder.setTables(q);

            // The meetings branch filters only by day, without the permission check, and carries
            // no GROUP BY or HAVING.
            final String subQuery2 = qBuilder.buildUnionSubQuery("source_table", qSelectMeetings, ss, 0, "TEXT", qWhere, qWhereArgs, null, null);

            final String[] subQueries = new String[]{subQuery1, subQuery2};
            final String unionQuery = qBuilder.buildUnionQuery(subQueries, qOrderBy, null);
            // "a.eventDay=?" appears in both sub-queries, so the day is bound twice, once per
            // branch; without a day there is nothing to bind.
            qWhereArgs = (day == null) ? null : new String[]{day, day};
            queryBuilder = new EasyCompatSqlModelBuilder();
            queryBuilder.setDistinct(true);
            queryBuilder.setTables(q);
            queryBuilder.setQueryParams(unionQuery, qWhereArgs);
        }

        return queryBuilder.build().execute(getReadableDatabase());
    }

    @Override
    public EasyCursor searchForLocation(final String searchText, final int limit) {
        final String[] sqlSelect = {
                "a.id AS _id",
                "a.id AS id",
                "a.runningTime_from AS runningTime_from",
                "a.runningTime_to AS runningTime_to",
                "a.name AS name",
                "locations",
                "(ifnull(f.relatedSession, 0) > 0) isFavourite",
                "(ifnull(n.relatedSession, 0) > 0) hasNote"
        };

        // Name and description match any substring, but the location gets the trimmed text with no
        // wildcards, so it must match whole; SQLite's LIKE ignores ASCII letter case. searchText
        // must not be null, because trim() is called on it. Sessions without any location are
        // excluded.
        final String sqlWhereParam = appendPermissionsCheck("(a.name like ? OR a.fullDescription like ? OR locations like ?) AND locations IS NOT NULL");
        final String[] sqlWhereParamArgs = {"%" + searchText + "%", "%" + searchText + "%", searchText.trim()};

        final EasyCompatSqlModelBuilder queryBuilder = new EasyCompatSqlModelBuilder();
        // A limit of zero or less means no limit.
        final String strLimit = (limit > 0) ? String.valueOf(limit) : null;

        queryBuilder.setDistinct(true);
        queryBuilder.setTables("sessions a"
                + " LEFT OUTER JOIN sessions_locations sl ON(sl.sessions_id = a.id)"
                + " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession)"
                + " LEFT OUTER JOIN notes n ON (a.id = n.relatedSession)");
        queryBuilder.setQueryParams(sqlSelect, sqlWhereParam, sqlWhereParamArgs, null, null, null, strLimit);

        return queryBuilder.build().execute(getReadableDatabase());
    }

    @Override
    public EasyCursor search(final String searchText, final TreeNodeGsonModel<TagV2GsonModel> searchTags) {
        // Tag based search is not available for sessions.
        return null;
    }

    @Override
    public EasyCursor search(final String searchText) {
        // Passing -1 makes the limited search apply no limit.
        return search(searchText, -1);
    }

    @Override
    public EasyCursor search(final String searchText, final int limit) {
        final GenieQueryBuilder qBuilder = new GenieQueryBuilder();
        qBuilder.addColumn("a", "id", "id");
        qBuilder.addColumn("a", "name", "name");
        qBuilder.addColumn("a", "runningTime_from", "runningTime_from");
        qBuilder.addColumn("a", "runningTime_to", "runningTime_to");
        qBuilder.addColumn("a", "fullDescription", "fullDescription");
        qBuilder.addColumn("track");
        qBuilder.addColumn("location");
        qBuilder.addColumn("addToAgendaMessage");
        qBuilder.addColumn("leadChair");
        qBuilder.addColumn("shareUrl");
        qBuilder.addColumn("permissionGroup");

        qBuilder.addColumn(FAV_COLUMN, "isFavourite");
        qBuilder.addColumn(NOTE_COLUMN, "hasNote");

        qBuilder.addTable("sessions", "a");
        qBuilder.addLeftJoin("tracks", "b",
                "(a.track = b.name)");
        qBuilder.addLeftJoin("agendaitems", "f",
                "(a.id = f.relatedSession)"
        );

        qBuilder.addLeftJoin("notes", "n",
                "(a.id = n.relatedSession)"
        );

        // The four filters are added with the OR link, so a session matches when the text occurs
        // in its name, its track name, a linked agenda item's name or a linked note's text. '%' ||
        // ? || '%' adds the wildcards in SQL, so the bound text needs none.
        qBuilder.addWhere(GenieQueryBuilder.WhereLink.OR, "a.name LIKE '%' || ? || '%'", searchText);
        qBuilder.addWhere(GenieQueryBuilder.WhereLink.OR, "b.name LIKE '%' || ? || '%'", searchText);
        qBuilder.addWhere(GenieQueryBuilder.WhereLink.OR, "f.name LIKE '%' || ? || '%'", searchText);
        qBuilder.addWhere(GenieQueryBuilder.WhereLink.OR, "n.note LIKE '%' || ? || '%'", searchText);
        qBuilder.setDistinct(true);

        // Any non-negative limit is applied, so unlike searchForLocation a limit of 0 is passed
        // on; -1 leaves the search unlimited.
        if(limit >= 0){
            qBuilder.setLimit(limit);
        }

        return qBuilder.build().execute(getReadableDatabase());
    }

    @Override
    public EasyCursor search(Long tagId) {
        // The given id is used as a session id and looked up through getSession. It must not be
        // null, since it is unboxed to long.
        return getSession(tagId);
    }
}
