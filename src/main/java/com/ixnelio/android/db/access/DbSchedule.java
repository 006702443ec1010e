/*
 * Builds and runs SQLite queries that return the event schedule as EasyCursor rows: sessions
 * joined with tracks, subsessions, permission groups and the user's agenda items, narrowed by day,
 * track, search text or grouped category filters. getSchedule is the hub and picks one of three
 * shapes from its arguments: a plain grouped session query, a hand-off to one of the two
 * category-filtered methods chosen from the stored visitor credentials, or a union that adds
 * meetings and ad-hoc agenda items. getMySchedule and every search overload except the tag-id one
 * end up in getSchedule. The static context saved by the constructor is what getSchedule reads
 * credentials through, so an instance must exist before a category-filtered day query runs.
 */
package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteQueryBuilder;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.access.interfaces.DataAccessSearch;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.net.container.gson.entities.TagV2GsonModel;
import com.ixnelio.android.net.container.gson.objects.TreeNodeGsonModel;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.Meeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.EasySqlQueryModel;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

public final class DbSchedule extends BaseDb implements DataAccessSearch {

	/**
	 * Evaluated per grouped session row: each agenda item joined on the session (alias f) or on
	 * one of its subsessions (alias fs) adds its related id to a sum, null sums count as 0, and
	 * the row is favourite when the total exceeds 0. It is only meaningful in a query grouped by
	 * session, which every query here that selects it is; it serves both as the isFavourite column
	 * and in HAVING clauses that keep favourites only.
	 */
	private static final String FAV_COLUMN = "(ifnull(sum(f.relatedSession), 0) + ifnull(sum(fs.relatedSubSession), 0) > 0)";

	/**
	 * Static, so all instances share it and each construction replaces it; getSchedule reads
	 * visitor credentials through it.
	 */
	private static Context sContext;

	public DbSchedule(final Context context, final GenieConnectDatabase db) {
		super(context, db);
		sContext = context;
	}

	/**
	 * Returns cursor containing columns:<br>
	 * [a.id id], [a.name name], [a.runningTime_from runningTime_from],
	 * [a.runningTime_to runningTime_to], [track], [location], [colour],
	 * [isFavourite]
	 */

	public EasyCursor getCategoryFilteredScheduleForUserWithNoVisitorGroup(String day,
			List<String> categoryFilter, boolean userAnonymous, boolean fav) {

		// Query Strings
		String table = null;
		// Two shapes come out of this method: without fav, one grouped session query ordered by
		// start time; with fav, a union of favourited sessions and the user's pending, confirmed
		// or auto-confirmed meetings. userAnonymous picks which permission-set view flag must be 1
		// for a session in a permission group, and sessions with no permission group also pass
		// that check.
		String where = null;
		String having = null;

		// SQL - Select
		String[] sqlSelect = new String[] {
				"a.id _id",
				FAV_COLUMN + " isFavourite",
				"a.id id",
				"a.name name",
				"a.runningTime_from runningTime_from",
				"a.runningTime_to runningTime_to",
				"pg.anonymousPermissionSet_canView",
				"pg.everyoneElsePermissionSet_canView",
				"track",
				"location",
				"colour",};

		// Table name
		table = "sessions a"
				+ " LEFT OUTER JOIN tracks b ON (a.track = b.name)"
				+ " LEFT OUTER JOIN subsessions c ON (a.id = c.session)"
				+ " LEFT OUTER JOIN permissiongroups pg ON (a.permissionGroup = pg.id)"
				+ " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession "
				+ getEventFavCriteriaSQL("f") + ")"
				+ " LEFT OUTER JOIN agendaitems fs ON (c.id = fs.relatedSubSession "
				+ getEventFavCriteriaSQL("fs") + ")";

		having = null;
		if (fav) {
			having = FAV_COLUMN + " =1";
		}

		// Collects bind values in the same order the ? marks are written into the WHERE text: the
		// day first when given, then one value per accepted category filter entry.
		List<String> argsList = new ArrayList<String>();

		if (day != null) {
			if (userAnonymous) {
				where = "a.eventDay=? AND (pg.anonymousPermissionSet_canView=1 OR "
						+ " a.permissionGroup IS NULL)";
			}
			else {
				where = "a.eventDay=? AND (pg.everyoneElsePermissionSet_canView=1 OR "
						+ "a.permissionGroup IS NULL)";
			}
			argsList.add(day);
		}

		else {
			if (userAnonymous) {
				where = "pg.anonymousPermissionSet_canView=1 OR  a.permissionGroup IS NULL";
			}
			else {
				where = "pg.everyoneElsePermissionSet_canView=1 OR a.permissionGroup IS NULL";
			}
		}

		// Each filter entry has the form header%%value, and entries that do not split into exactly
		// two parts are skipped. Consecutive entries sharing a header become one OR group over one
		// join of sessions_categories; each change of header opens a new join alias and a new AND
		// group. For example [Topic%%A, Topic%%B, Level%%X] adds joins cat0 and cat1, builds
		// (cat0.categories=? OR cat0.categories=?) AND (cat1.categories=? and binds A, B, X after
		// the day.
		String lastGroupHeader = "";
		String thisGroupHeader = "";
		String tmpWhere = "(";
		int catIndex = 0;
		if (categoryFilter != null) {
			for (String filter : categoryFilter) {
				String[] filterRow = filter.split("%%");
				if (filterRow.length == 2) {
					thisGroupHeader = filterRow[0];
					// If we move into a new category header group!
					if (!lastGroupHeader.equals(thisGroupHeader)) {
						if (tmpWhere.equals("(")) {
							// at the beginning of the "group is ("
							// So, we don't need the AND
							table += " LEFT OUTER JOIN sessions_categories cat" + catIndex
									+ " ON (a.id = cat" + catIndex + ".sessions_id)";
							tmpWhere += "cat" + catIndex + ".categories=?";
						}
						else {
							// The index only advances when a second or later group starts, so the
							// first group always uses cat0.
							catIndex++;
							table += " LEFT OUTER JOIN sessions_categories cat" + catIndex
									+ " ON (a.id = cat" + catIndex + ".sessions_id)";
							tmpWhere += ") AND (" + "cat" + catIndex + ".categories=?";
						}

					}
					else { // We're staying in the category header group - add
						// the "OR"
						if (lastGroupHeader.equals(thisGroupHeader)) {
							tmpWhere += " OR " + "cat" + catIndex + ".categories=?";
						}
					}
					// The value is bound, never the header; the header only decides the grouping.
					argsList.add(filterRow[1]);
					lastGroupHeader = thisGroupHeader;
				}
			}
		}
		// Runs only when at least one entry was accepted, and closes the last open group, so the
		// example above ends with (cat1.categories=?).
		if (!tmpWhere.equals("(")) {
			// add on the brackets n to the end of the tmpString
			where += " AND " + tmpWhere + ")";
		}

		// Its length must equal the number of ? marks in where, or binding fails.
		String[] sqlWhereArgs = new String[argsList.size()];
		argsList.toArray(sqlWhereArgs);

		/* ---------------------------------- */
		/* SCHEDULE AND MY SCHEDULE UNION */
		/* ---------------------------------- */

		EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

		// Grouping by session id is what lets FAV_COLUMN sum each session's agenda items; having
		// stays null on this path because fav is false.
		if (!fav) {
			builder.setTables(table);

			builder.setQueryParams(sqlSelect, where, sqlWhereArgs,
					"a.id, a.id, a.name, a.runningTime_from, a.runningTime_to, track, location, colour",
					having,
					"a.runningTime_from");
		}
		else {

			// SQLite query generation helper from Android class hierarchy.
			SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
			// On the union path SQLiteQueryBuilder only produces SQL text; the final string and
			// its bind values are then handed to the EasyCursor builder.
			qBuilder.setTables(table);

			final Set<String> sessionColumns = new HashSet<String>();
			sessionColumns.add("a.id id");
			sessionColumns.add("a.name name");
			sessionColumns.add("a.runningTime_from runningTime_from");
			sessionColumns.add("a.runningTime_to runningTime_to");
			sessionColumns.add("pg.anonymousPermissionSet_canView");
			sessionColumns.add("pg.everyoneElsePermissionSet_canView");
			sessionColumns.add("track");
			sessionColumns.add("location");
			sessionColumns.add("colour");

			// First arm, favourited sessions. SQLiteQueryBuilder keeps select entries up to the
			// offset index as written and keeps later ones only if they appear in the column set,
			// otherwise projecting NULL; sessionColumns lists every later entry verbatim, so all
			// eleven columns pass through unchanged.
			final String u1 = qBuilder
					.buildUnionSubQuery(
							"source_table",
							sqlSelect,
							sessionColumns,
							2,
							"TEXT",
							where,
							sqlWhereArgs,
							"a.id, a.id, a.name, a.runningTime_from, a.runningTime_to, track, location, colour",
							having);
			// Union event 1 and 2
			// --- Pull in meetings
			/* BUILD THE SUBQUERY 2 OF THE UNION QUERY - MEETINGS */
			final String[] sqlSelectMeetings = new String[] {
					"a.id _id",
					"1 isFavourite",
					"a.id id",
					"a.name name",
					"a.runningTime_from runningTime_from",
					"a.runningTime_to runningTime_to",
					"1 anonymousPermissionSet_canView",
					"1 everyoneElsePermissionSet_canView",
					"'My Meetings' track",
					"meetingLocation location",
					"'#000000' colour",
			};

			// Meeting rows fill the same eleven positions as the session arm so the union lines
			// up: they always count as favourite, pass both view flags, carry a fixed track label
			// and colour, and take location from meetingLocation.
			table = "meetings a";
			// The first entry matches no select entry, but position 2 (a.id id) lies within the
			// offset of 2 and is kept anyway; every later select entry is listed.
			final Set<String> meetingColumns = new HashSet<String>();
			meetingColumns.add("a.id");
			meetingColumns.add("a.name name");
			meetingColumns.add("a.runningTime_from runningTime_from");
			meetingColumns.add("a.runningTime_to runningTime_to");
			meetingColumns.add("1 anonymousPermissionSet_canView");
			meetingColumns.add("1 everyoneElsePermissionSet_canView");
			meetingColumns.add("'My Meetings' track");
			meetingColumns.add("meetingLocation location");
			meetingColumns.add("'#000000' colour");

			// Switching tables is safe here because the session arm's SQL string was already
			// produced from the previous setting.
			qBuilder.setTables(table);

			// Now get the select
			String selection = String.format("a.status in (%s,%s,%s)",
					Meeting.MeetingStatus.STATUS_PENDING,
					Meeting.MeetingStatus.STATUS_CONFIRMED,
					Meeting.MeetingStatus.STATUS_AUTO_CONFIRMED);

			String[] selectionArgs = null;

			if (day != null) {
				selection = selection + " AND a.eventDay=?";
				selectionArgs = new String[] { day };
			}

			final String u2 = qBuilder
					.buildUnionSubQuery(
							"source_table",
							sqlSelectMeetings,
							meetingColumns,
							2,
							"TEXT",
							selection,
							selectionArgs,
							null,
							null);

			final String[] u = new String[] { u1, u2 };

			// Both arms still carry their ? marks; they are bound below from the session args
			// followed by the meeting args, the order the arms appear in the union.
			final String q = qBuilder.buildUnionQuery(u, "a.runningTime_from", null);
			builder.setDistinct(true);
			builder.setQueryParams(q,
					StringUtils.concatArrays(sqlWhereArgs, selectionArgs)
					);
		}

		// The model is built once for the log line and again for execution, both from the same
		// builder state.
		final EasySqlQueryModel model = builder.build();

		Log.debug("^ EVENT Filter DbSchedule model: " + model.toString());

		EasyCursor c = builder.build().execute(getReadableDatabase());

		Log.debug("^ EVENT Filter DbSchedule cursor count: " + c.getCount());

		return c;
	}

	/**
	 * Same structure and category grouping as the method above, except that visibility comes from
	 * appendPermissionsCheck on the day clause rather than from the anonymous or everyone-else
	 * view flags, and results are ordered by start time then name. The select carries
	 * permissionGroup in place of the two view flags, and meeting rows put NULL there.
	 */
	public EasyCursor getCategoryFilteredScheduleForUserVisitorGroup(String day,
			List<String> categoryFilter,
			String visitorGroup, boolean fav) {

		// Query Strings
		String table = null;
		String where = null;
		String[] sqlWhereArgs = null;
		String having = null;

		// SQL - Select
		String[] sqlSelect = new String[] {
				"a.id _id",
				FAV_COLUMN + " isFavourite",
				"a.id id",
				"a.name name",
				"a.runningTime_from runningTime_from",
				"a.runningTime_to runningTime_to",
				"permissionGroup",
				"track",
				"location",
				"colour",
		};

		// Table name
		table = "sessions a"
				+ " LEFT OUTER JOIN tracks b ON (a.track = b.name)"
				+ " LEFT OUTER JOIN subsessions c ON (a.id = c.session)"
				+ " LEFT OUTER JOIN permissiongroups_visitorgrouppermissionsets pg_vgp ON (a.permissionGroup = pg_vgp.permissiongroups_id)"
				+ " LEFT OUTER JOIN permissiongroups pg ON (a.permissionGroup = pg.id)"
				+ " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession "
				+ getEventFavCriteriaSQL("f") + ")"
				+ " LEFT OUTER JOIN agendaitems fs ON (c.id = fs.relatedSubSession "
				+ getEventFavCriteriaSQL("fs") + ")";

		if (fav) {
			having = FAV_COLUMN + " =1";
		}

		List<String> argsList = new ArrayList<String>();

		// Without a day there is no day clause and no bind value, so where is still null when it
		// reaches appendPermissionsCheck.
		if (day != null) {
			where = "a.eventDay=? ";
			argsList.add(day);
		}

		where = appendPermissionsCheck(where);
		// Builds category joins and OR/AND groups exactly as in the method above, with values
		// bound after the optional day.
		String lastGroupHeader = "";
		String thisGroupHeader = "";
		String tmpWhere = "(";
		int catIndex = 0;
		if (categoryFilter != null) {
			for (String filter : categoryFilter) {
				String[] filterRow = filter.split("%%");
				if (filterRow.length == 2) {
					thisGroupHeader = filterRow[0];
					// If we move into a new category header group!
					if (!lastGroupHeader.equals(thisGroupHeader)) {
						if (tmpWhere.equals("(")) {
							// at the beginning of the "group is ("
							// So, we don't need the AND
							table += " LEFT OUTER JOIN sessions_categories cat" + catIndex
									+ " ON (a.id = cat" + catIndex + ".sessions_id)";
							tmpWhere += "cat" + catIndex + ".categories=?";
						}
						else {
							catIndex++;
							table += " LEFT OUTER JOIN sessions_categories cat" + catIndex
									+ " ON (a.id = cat" + catIndex + ".sessions_id)";
							tmpWhere += ") AND (" + "cat" + catIndex + ".categories=?";
						}

					}
					else { // We're staying in the category header group - add
						// the "OR"
						if (lastGroupHeader.equals(thisGroupHeader)) {
							tmpWhere += " OR " + "cat" + catIndex + ".categories=?";
						}
					}
					argsList.add(filterRow[1]);
					lastGroupHeader = thisGroupHeader;
				}
			}
		}
		if (!tmpWhere.equals("(")) {
			// add on the brackets n to the end of the tmpString
			where += " AND " + tmpWhere + ")";
		}

		sqlWhereArgs = new String[argsList.size()];
		argsList.toArray(sqlWhereArgs);
		/* ---------------------------------- */
		/* SCHEDULE AND MY SCHEDULE UNION */
		/* ---------------------------------- */

		EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();

		// Ordering by start time then name lists sessions that start together alphabetically.
		if (!fav) {
			builder.setTables(table);

			builder.setQueryParams(sqlSelect, where, sqlWhereArgs,
					"a.id, a.id, a.name, a.runningTime_from, a.runningTime_to, track, location, colour",
					having,
					"a.runningTime_from, a.name");
		}
		else {

			// SQLite query generation helper from Android class hierarchy.
			SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
			qBuilder.setTables(table);

			final Set<String> sessionColumns = new HashSet<String>();
			sessionColumns.add("a.id id");
			sessionColumns.add("a.name name");
			sessionColumns.add("a.runningTime_from runningTime_from");
			sessionColumns.add("a.runningTime_to runningTime_to");
			sessionColumns.add("permissionGroup");
			sessionColumns.add("track");
			sessionColumns.add("location");
			sessionColumns.add("colour");

			// Offset 2 keeps the first three select entries as written, and sessionColumns lists
			// each later one, so this arm projects all ten columns unchanged.
			final String u1 = qBuilder
					.buildUnionSubQuery(
							"source_table",
							sqlSelect,
							sessionColumns,
							2,
							"TEXT",
							where,
							sqlWhereArgs,
							"a.id, a.id, a.name, a.runningTime_from, a.runningTime_to, track, location, colour",
							having);
			// Union event 1 and 2
			// --- Pull in meetings
			/* BUILD THE SUBQUERY 2 OF THE UNION QUERY - MEETINGS */
			final String[] sqlSelectMeetings = new String[] {
					"a.id _id",
					"1 isFavourite",
					"a.id id",
					"a.name name",
					"a.runningTime_from runningTime_from",
					"a.runningTime_to runningTime_to",
					"NULL permissionGroup",
					"'My Meetings' track",
					"meetingLocation location",
					"'#000000' colour",
			};

			// The meeting arm mirrors the ten session columns with NULL in the permissionGroup
			// slot and is limited by status and the optional day, as in the method above.
			table = "meetings a";
			final Set<String> meetingColumns = new HashSet<String>();
			meetingColumns.add("a.id");
			meetingColumns.add("a.name name");
			meetingColumns.add("a.runningTime_from runningTime_from");
			meetingColumns.add("a.runningTime_to runningTime_to");
			meetingColumns.add("NULL permissionGroup");
			meetingColumns.add("'My Meetings' track");
			meetingColumns.add("meetingLocation location");
			meetingColumns.add("'#000000' colour");

			qBuilder.setTables(table);

			// Now get the select
			String selection = String.format("a.status in (%s,%s,%s)",
					Meeting.MeetingStatus.STATUS_PENDING,
					Meeting.MeetingStatus.STATUS_CONFIRMED,
					Meeting.MeetingStatus.STATUS_AUTO_CONFIRMED);

			String[] selectionArgs = null;

			if (day != null) {
				selection = selection + " AND a.eventDay=?";
				selectionArgs = new String[] { day };
			}

			final String u2 = qBuilder
					.buildUnionSubQuery(
							"source_table",
							sqlSelectMeetings,
							meetingColumns,
							2,
							"TEXT",
							selection,
							selectionArgs,
							null,
							null);

			final String[] u = new String[] { u1, u2 };

			final String q = qBuilder.buildUnionQuery(u, "a.runningTime_from, a.name", null);
			builder.setDistinct(true);
			builder.setQueryParams(q,
					StringUtils.concatArrays(sqlWhereArgs, selectionArgs)

					);
		}

		final EasySqlQueryModel model = builder.build();

		Log.debug("^ EVENT Filter DbSchedule model: " + model.toString());

		// Only logs the null case; execution still goes ahead with whatever getReadableDatabase
		// returns.
		if (getReadableDatabase() == null) {
			Log.debug("^ EVENT getReadableDatabase NULL");
		}
		EasyCursor c = builder.build().execute(getReadableDatabase());

		Log.debug("^ EVENT Filter DbSchedule cursor count: " + c.getCount());
		return c;
	}

	/**
	 * Returns cursor containing columns:<br>
	 * [a.id id], [a.name name], [a.runningTime_from runningTime_from],
	 * [a.runningTime_to runningTime_to], [track], [location], [colour],
	 * [isFavourite]
	 */
	public EasyCursor getMySchedule() {
		// With only favourite set, getSchedule takes the union path and binds nothing: favourited
		// sessions, filtered by appendPermissionsCheck and the favourite HAVING, plus meetings in
		// status 2, 0 or 5, plus every ad-hoc agenda item.
		return getSchedule(null, null, null, true, null);
	}

	@Override
	public GenieEntity getPrimaryEntity() {
		return null;
	}

	public EasyCursor getSchedule(final String day, final boolean isFavourite) {
		return getSchedule(day, null, null, isFavourite, null);
	}

	public EasyCursor getSchedule(final String day, final List<String> categoryFilter) {
		return getSchedule(day, null, null, false, categoryFilter);
	}

	public EasyCursor getSchedule(final String day, final String track, final boolean isFavourite) {
		return getSchedule(day, track, null, isFavourite, null);
	}

	/**
	 * Returns cursor containing columns:<br>
	 * [a.id id], [a.name name], [a.runningTime_from runningTime_from],
	 * [a.runningTime_to runningTime_to], [track], [location], [colour],
	 * [isFavourite]
	 */
	public EasyCursor getSchedule(final String day, final String track, final String searchFilter, final boolean favourite,
			final List<String> categoryFilter) {

		// Lists which select entries the session arm keeps when the union path runs; status is
		// left out, so session rows get NULL status there. unionScheduleWithMyAgenda edits this
		// same set in place for its later arms.
		final Set<String> colsPresent = new HashSet<String>();
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// SQL - Select
		final String[] sqlSelect = new String[] {
				"a.id AS _id",
				"a.id AS id",
				"a.name AS name",
				"a.runningTime_from AS runningTime_from",
				"a.runningTime_to AS runningTime_to",
				"a.fullDescription AS fullDescription",
				"track",
				"location",
				"colour",
				alias(FAV_COLUMN, "isFavourite"),
				"permissionGroup",
				"status",
		};

		colsPresent.add("a.id AS _id");
		colsPresent.add("a.id AS id");
		colsPresent.add("a.name AS name");
		colsPresent.add("a.runningTime_from AS runningTime_from");
		colsPresent.add("a.runningTime_to AS runningTime_to");
		colsPresent.add("a.fullDescription AS fullDescription");
		colsPresent.add("track");
		colsPresent.add("location");
		colsPresent.add("colour");
		colsPresent.add(alias(FAV_COLUMN, "isFavourite"));
		colsPresent.add("permissionGroup");

		// Table name
		final String sqlTables = "sessions a"
				+ " LEFT OUTER JOIN tracks b ON (a.track = b.name)"
				+ " LEFT OUTER JOIN subsessions c ON (a.id = c.session)"
				+ " LEFT OUTER JOIN agendaitems f ON (a.id = f.relatedSession "
				+ getEventFavCriteriaSQL("f") + ")"
				+ " LEFT OUTER JOIN agendaitems fs ON (c.id = fs.relatedSubSession "
				+ getEventFavCriteriaSQL("fs") + ")";

		String sqlWhere = null;
		// Grouping by session id makes FAV_COLUMN sum each session's agenda items; the other
		// columns are grouped alongside it.
		final String sqlGroupby = "a.id, a.id, a.name, a.runningTime_from, a.runningTime_to, track, location, colour";

		String sqlHaving = null;

		String[] sqlWhereArgs = null;

		// Only one filter is applied, checked in this order: day with track, day alone (category
		// filters handled by delegation), track alone, then search text. searchFilter is ignored
		// whenever a day or track is given, and categoryFilter is ignored unless a day comes
		// without a track.
		if ((day != null) && (track != null)) {
			sqlWhere = "(a.eventDay=? AND track=?)";
			sqlWhereArgs = new String[] { day, track };
		}
		else if (day != null) {
			// Category filters on a day skip the rest of this method. With no credentials or no
			// visitor the anonymous view flags apply; a visitor with a primary group name gets the
			// visitor-group variant; a visitor without one gets the everyone-else flags. The
			// delegated cursor is returned as it is.
			if ((categoryFilter != null) && (categoryFilter.size() > 0)) {
				EasyCursor c;

				LoginCredentials loginCredentials = VisitorLoginManager
						.getVisitorCredentials(sContext);
				String vgName = null;

				// No login creds!
				if ((loginCredentials == null) || (loginCredentials.getVisitor() == null)) {
					c = getDb().getSchedule()
							.getCategoryFilteredScheduleForUserWithNoVisitorGroup(day,
									categoryFilter,
									true,
									favourite);
				}
				else {
					// Got a visitor
					if (loginCredentials.getUsername() != null) {
						Log.debug("^ DbSchedule Filter LoginCreds UserName: "
								+ loginCredentials.getUsername());
					}

					vgName = loginCredentials.getPrimaryVisitorGroupName();
					if (vgName != null) {
						Log.debug("^ DbSchedule Filter VG Name: " + vgName);
						c = getDb().getSchedule()
								.getCategoryFilteredScheduleForUserVisitorGroup(day, categoryFilter,
										vgName,
										favourite);
					}
					else {
						c = getDb().getSchedule()
								.getCategoryFilteredScheduleForUserWithNoVisitorGroup(day,
										categoryFilter,
										false,
										favourite);
					}
				}

				Log.info("^ DbSchedule returning old result count: "
						+ c.getCount());
				return c;
			}
			else { // This option is for non-session filter hits.

				// An absent or empty category list falls back to a plain day filter.
				sqlWhere = "(a.eventDay=?)";
				sqlWhereArgs = new String[] { day };
			}
		}
		else if (track != null) {
			sqlWhere = "(track=?)";
			sqlWhereArgs = new String[] { track };
		}
		else if (searchFilter != null) {
			// Name and description match the text anywhere, location only at its start: searching
			// hall binds %hall%, %hall% and hall%.
			sqlWhere = "(a.name like ? OR a.fullDescription like ? OR location like ?)";
			sqlWhereArgs = new String[] { "%" + searchFilter + "%", "%" + searchFilter + "%",
					searchFilter + "%" };
		}

		// Applied after grouping, so it drops sessions whose FAV_COLUMN is 0 in both the plain and
		// the union shapes.
		if (favourite) {
			sqlHaving = FAV_COLUMN + " = 1";
		}

		final String orderBy = "a.runningTime_from, a.name";

		/* ---------------------------------- */
		/* SCHEDULE AND MY SCHEDULE UNION */
		/* ---------------------------------- */
		qb.setTables(sqlTables);

		EasyCompatSqlModelBuilder builder;
		// The bare sqlWhere is still passed on for the meeting and ad-hoc arms; only session rows
		// get the permission check.
		final String sqlWherePermissions = appendPermissionsCheck(sqlWhere);

		// Search results never include meetings or agenda items, even with favourite set, and the
		// select drops status so the cursor has no status column.
		if (searchFilter != null) {
			final List<String> myList = new ArrayList<String>();
			Collections.addAll(myList, sqlSelect);
			myList.remove("status");

			builder = new EasyCompatSqlModelBuilder();
			builder.setTables(sqlTables);
			builder.setQueryParams(myList.toArray(new String[0]), sqlWherePermissions,
					sqlWhereArgs,
					sqlGroupby,
					sqlHaving,
					orderBy);
		}
		else if ((track != null) || favourite) {
			// Track or favourite queries add meetings and ad-hoc agenda items to the sessions; qb
			// already holds the session tables, and colsPresent is changed by this call.
			builder = unionScheduleWithMyAgenda
					(qb, colsPresent, day, track, sqlSelect, sqlTables, sqlWhere, sqlWherePermissions, sqlWhereArgs, sqlGroupby, sqlHaving, orderBy);
		}
		else {
			// Default shape, the same plain grouped query as the search branch, used for day-only
			// or unfiltered listings.
			final List<String> myList = new ArrayList<String>();
			Collections.addAll(myList, sqlSelect);
			myList.remove("status");

			builder = new EasyCompatSqlModelBuilder();
			builder.setTables(sqlTables);
			builder.setQueryParams(myList.toArray(new String[0]), sqlWherePermissions,
					sqlWhereArgs,
					sqlGroupby,
					sqlHaving,
					orderBy);
		}

		final EasySqlQueryModel model = builder.build();

		EasyCursor c = model.execute(getReadableDatabase());
		Log.info("^ DbSchedule getSchedule query: " + model.toString());
		Log.info("^ DbSchedule returning old result count: " + c.getCount());
		return c;
	}

	@Override
	public EasyCursor search(final Long tagId) {
		// Tag-based search is not available for the schedule, so callers get an exception rather
		// than a cursor.
		throw new UnsupportedOperationException(
				"Search by TagV2 has not been implemented in Schedule!");
	}

	@Override
	public EasyCursor search(final String searchTerm) {
		return search(searchTerm, null);
	}

	@Override
	public EasyCursor search(final String searchTerm, final int limit) {
		return search(searchTerm, null, limit);
	}

	@Override
	public EasyCursor search(final String searchTerm, final TreeNodeGsonModel<TagV2GsonModel> tagTree) {
		return search(searchTerm, tagTree, -1);
	}

	/**
	 * Returns cursor containing columns:<br>
	 * [a.id id], [a.name name], [a.runningTime_from runningTime_from],
	 * [a.runningTime_to runningTime_to], [track], [location], [colour],
	 * [isFavourite]
	 * <p/>
	 * Only the searchTerm is used; the tag tree and limit are ignored.
	 */
	private EasyCursor search(final String searchTerm, final TreeNodeGsonModel<TagV2GsonModel> tagTree, final int limit) {
		// A null term leaves every filter null, which yields the plain query over all sessions
		// passing the permission check.
		return getSchedule(null, null, searchTerm, false, null);
	}

	/**
	 * Joins two WHERE fragments with AND, treating an original that StringUtils.has rejects as
	 * absent: appendWhere(null, "(type='adhoc')") gives (type='adhoc'), while
	 * appendWhere("(a.eventDay=?)", "(type='adhoc')") gives (a.eventDay=?) AND (type='adhoc'). The
	 * new fragment is not wrapped here, so callers pass it already in brackets.
	 */
	private static String appendWhere(String originalWhere, final String newWhere) {
		String res = originalWhere;
		if (StringUtils.has(res)) {
			res += " AND ";
		}
		else {
			res = "";
		}
		res += newWhere;
		return res;
	}

	/**
	 * Returns a builder holding a three-arm union of favourited or track-filtered sessions, the
	 * user's meetings and ad-hoc agenda items, ordered by orderBy. Every arm yields the same
	 * twelve columns; which ones an arm fills and which come out NULL is decided by the shared
	 * colsPresent set, which this method edits in place between arms.
	 */
	private static EasyCompatSqlModelBuilder unionScheduleWithMyAgenda(
			final SQLiteQueryBuilder qb,
			final Set<String> colsPresent,
			final String day,
			final String track,
			final String[] sqlSelect,
			final String sqlTables,
			final String sqlWhere,
			final String sqlWherePermissions,
			final String[] sqlWhereArgs,
			final String sqlGroupby,
			final String sqlHaving,
			final String orderBy) {

		// With offset 0 only the first entry is kept unconditionally; status is not in
		// colsPresent, so session rows project NULL for it.
		final String u1 = qb.buildUnionSubQuery("source_table", sqlSelect, colsPresent, 0,
				"TEXT", sqlWherePermissions, sqlWhereArgs, sqlGroupby, sqlHaving);

		// Union event 1 and 2
		// --- Pull in meetings
		/* BUILD THE SUBQUERY 2 OF THE UNION QUERY - MEETINGS */
		final String meetingColourCol = alias("'#000000'", "colour");
		final String meetingTrackCol = alias("'My Meetings'", "track");
		final String[] sqlSelectMeetings = new String[] {
				"a.id AS _id",
				"a.id AS id",
				"a.name AS name",
				"a.runningTime_from AS runningTime_from",
				"a.runningTime_to AS runningTime_to",
				"a.fullDescription AS fullDescription",
				meetingTrackCol,
				"location",
				meetingColourCol,
				alias("1", "isFavourite"),
				"permissionGroup",
				"status",
		};

		// Reshapes the set for the meeting arm. Afterwards permissionGroup is the only select
		// entry it lacks, so meetings give NULL permissionGroup. Removing fullDescription matches
		// nothing, because the set holds the aliased a.fullDescription entry, which stays.
		colsPresent.remove("track");
		colsPresent.remove("colour");
		colsPresent.remove(alias(FAV_COLUMN, "isFavourite"));
		colsPresent.remove("permissionGroup");
		colsPresent.remove("fullDescription");
		colsPresent.add(meetingTrackCol);
		colsPresent.add(meetingColourCol);
		colsPresent.add(alias("1", "isFavourite"));
		colsPresent.add("status");

		// Meetings get the same day or track clause as sessions but not the permission check; the
		// three statuses are literals and add no placeholders.
		final String sqlWhereMeetings = appendWhere(sqlWhere,
				"(status=2 OR status=0 OR status=5)");
		qb.setTables("meetings a");

		final String u2 = qb.buildUnionSubQuery("source_table", sqlSelectMeetings, colsPresent,
				0, "TEXT", sqlWhereMeetings, sqlWhereArgs, null, null);

		// ---- Ad-hoc agenda access
		final String adhocColourCol = alias("'#000000'", "colour");
		final String adhocTrackCol = alias("'My Ad hoc Meetings'", "track");

		/* BUILD THE SUBQUERY TO QUERY AGENDA ITEMS */
		final String[] sqlSelectAdhoc = new String[] {
												"a.id AS _id",
												"a.id AS id",
												"a.name AS name",
												"a.runningTime_from AS runningTime_from",
												"a.runningTime_to AS runningTime_to",
												"a.fullDescription AS fullDescription",
												adhocTrackCol,
												"location",
												adhocColourCol,
												alias("1", "isFavourite"),
												"permissionGroup",
												"status",};

		// Ad-hoc rows are agenda items of type adhoc, filtered by the same day or track clause as
		// meetings.
		final String sqlWhereAdhoc = appendWhere(sqlWhere, "(type='adhoc')");
		qb.setTables("agendaitems a");

		// Afterwards the set lacks location, permissionGroup and status, so ad-hoc rows give NULL
		// for those three. The ad-hoc colour entry is built by alias from the same arguments as
		// the meeting one, so removing and re-adding it leaves it present.
		colsPresent.remove(meetingTrackCol);
		colsPresent.remove(meetingColourCol);
		colsPresent.remove("location");
		colsPresent.remove("status");
		colsPresent.add(adhocTrackCol);
		colsPresent.add(adhocColourCol);

		final String u3 = qb.buildUnionSubQuery("source_table", sqlSelectAdhoc, colsPresent,
				0, "TEXT", sqlWhereAdhoc, sqlWhereArgs, null, null);

		final String[] u = new String[] { u1, u2, u3, };

		// The whole union is sorted by orderBy, with no limit.
		final String q = qb.buildUnionQuery(u, orderBy, null);

		String[] args;

		// Each of the three subqueries repeats the placeholders of sqlWhere, so the arguments
		// repeat once per subquery in union order. Day "D" and track "T" give {D, T, D, T, D, T},
		// day alone gives {D, D, D} and track alone {T, T, T}. With neither set, sqlWhere is null
		// and nothing is bound.
		if ((day == null) && (track == null)) {
			args = null;
		}
		else if (day == null) {
			args = new String[] { track, track, track };
		}
		else if (track != null) {
			args = new String[] { day, track, day, track, day, track };
		}
		else {
			args = new String[] { day, day, day };
		}

		// Only raw SQL and arguments go into this builder; no tables or projection are set on it.
		final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();
		builder.setQueryParams(q, args);

		return builder;
	}
}
