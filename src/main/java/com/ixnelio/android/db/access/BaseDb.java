package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

/**
 * Base of the per-entity accessors handed out by GenieConnectDatabase.
 */
public abstract class BaseDb {

    private final Context mContext;
    private final GenieConnectDatabase mDb;

    protected BaseDb(final Context context, final GenieConnectDatabase db) {
        mContext = context;
        mDb = db;
    }

    public abstract GenieEntity getPrimaryEntity();

    protected Context getContext() {
        return mContext;
    }

    protected GenieConnectDatabase getDb() {
        return mDb;
    }

    protected SQLiteDatabase getReadableDatabase() {
        return mDb.getReadableDatabase();
    }

    protected static String alias(final String expr, final String name) {
        return expr + " AS " + name;
    }

    /**
     * The contact columns of the table aliased "a", as one entry of a column list: the details
     * screens' contact rows (PersonContactUtils) read them.
     */
    protected static final String CONTACT_COLUMNS = "a.contact_telephone AS contact_telephone,"
            + " a.contact_telephone2 AS contact_telephone2, a.contact_fax AS contact_fax, a.contact_email AS contact_email,"
            + " a.contact_www AS contact_www, a.contact_twitter AS contact_twitter, a.contact_youtubeUrl AS contact_youtubeUrl,"
            + " a.contact_facebook AS contact_facebook, a.contact_blogUrl AS contact_blogUrl, a.contact_linkedIn AS contact_linkedIn";

    /**
     * ANDs onto where a clause keeping only the rows (aliased "a", with a permissionGroup column)
     * that the current user may view: no permission group, or a group whose anonymous set (no
     * visitor), visitor group set, or else everyone-else set allows viewing.
     */
    protected String appendPermissionsCheck(final String where) {
        final String check = permissionsClause("a.permissionGroup", "canView");
        if (where == null || where.trim().length() == 0) {
            return check;
        }
        return "(" + where + ") AND " + check;
    }

    /**
     * The permission rule for the column holding a permission group id and the flag (canView,
     * canOpen, canFavourite) to check. Literal values only, no placeholders.
     */
    protected String permissionsClause(final String groupColumn, final String flag) {
        final LoginCredentials creds = VisitorLoginManager.getVisitorCredentials(mContext);
        final StringBuilder sb = new StringBuilder();
        sb.append("(").append(groupColumn).append(" IS NULL OR ").append(groupColumn).append(" IN (SELECT id FROM permissiongroups WHERE ");
        if (creds == null || creds.getVisitor() == null) {
            sb.append("anonymousPermissionSet_").append(flag).append("=1))");
            return sb.toString();
        }
        final String group = creds.getPrimaryVisitorGroupName();
        if (group == null) {
            sb.append("everyoneElsePermissionSet_").append(flag).append("=1))");
            return sb.toString();
        }
        final String groupLiteral = DatabaseUtils.sqlEscapeString(group);
        sb.append("everyoneElsePermissionSet_").append(flag).append("=1 AND id NOT IN (SELECT permissiongroups_id FROM permissiongroups_visitorGroupPermissionSets WHERE visitorGroup=")
                .append(groupLiteral).append("))")
                .append(" OR ").append(groupColumn).append(" IN (SELECT permissiongroups_id FROM permissiongroups_visitorGroupPermissionSets WHERE visitorGroup=")
                .append(groupLiteral).append(" AND ").append(flag).append("=1))");
        return sb.toString();
    }

    protected String getStringCollation() {
        return " COLLATE NOCASE";
    }

    /**
     * Extra join condition for the agenda items that count as favourites. Every agenda item of
     * this database (one per event) counts, so nothing is added.
     */
    protected String getEventFavCriteriaSQL(final String favAlias) {
        return "";
    }

    /**
     * Runs a plain (non distinct) query; the cursor sits on its first row.
     */
    protected EasyCursor query(final String tables, final String[] columns, final String where,
                               final String[] args, final String orderBy) {
        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();
        builder.setTables(tables);
        builder.setQueryParams(columns, where, args, null, null, orderBy);
        return builder.build().execute(getReadableDatabase());
    }

    /**
     * Same with a list of arguments and a limit (0 or less: no limit).
     */
    protected EasyCursor query(final String tables, final String[] columns, final String where,
                               final List<String> args, final String orderBy, final int limit) {
        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();
        builder.setTables(tables);
        builder.setQueryParams(columns, where, args.isEmpty() ? null : args.toArray(new String[args.size()]),
                null, null, orderBy, limit > 0 ? String.valueOf(limit) : null);
        return builder.build().execute(getReadableDatabase());
    }

    /**
     * "?,?,?" for n values.
     */
    protected static String placeholders(final int n) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * The arguments of a search whose clause holds n "LIKE ?": n times "%text%".
     */
    protected static List<String> likeArgs(final String text, final int n) {
        final List<String> args = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            args.add("%" + text + "%");
        }
        return args;
    }

    /**
     * ANDs onto where the rows (aliased "a") of table linked to any of the tags through one of
     * the link tables table_[column], and adds the tags to args once per column.
     */
    protected static void appendTagFilter(final StringBuilder where, final List<String> args, final String table,
                                          final List<String> tags, final String... columns) {
        final String in = placeholders(tags.size());
        where.append(" AND (");
        for (int i = 0; i < columns.length; i++) {
            where.append(i == 0 ? "" : " OR ").append("a.id IN (SELECT ").append(table).append("_id FROM ")
                    .append(table).append('_').append(columns[i]).append(" WHERE ").append(columns[i])
                    .append(" IN (").append(in).append("))");
            args.addAll(tags);
        }
        where.append(')');
    }

    protected static String[] toArgs(final List<?> values) {
        final String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(values.get(i));
        }
        return args;
    }
}
