/*
 * Stores, deletes and lists scanned QR codes kept in the qrcodes_custom table, each scoped by a
 * numeric namespace. The two saveQRCode overloads first look for the same code in the same
 * namespace and insert only when none exists. One stores a free code with a display name, the
 * other a code tied to an entity row. getMyQRCodes reads them back by building one sub-query per
 * entity table, joining each code to the row it points at, and merging the sub-queries into a
 * single UNION ordered newest first. The static calc helpers supply the column list, join and
 * filter for each sub-query.
 */
package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.SetUtils;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

public final class DbQrCodes extends BaseMultiEntity {

    public DbQrCodes(final Context context, final GenieConnectDatabase database) {
        super(context, database);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.QRCODE_CUSTOM;
    }

    /**
     * Returns the same strings as the select list, aliases included, so buildUnionSubQuery finds
     * every entry in the present set and emits it as written instead of as NULL.
     */
    private static Set<String> calcColumnsPresentInTable(final String entity) {
        return new HashSet<String>(Arrays.asList(calcSelectStatement(entity)));
    }

    /**
     * Column order matters: every sub-query of the union must list the same columns in the same
     * positions. The fixed columns come first, and the three entity-dependent columns from the
     * calc helpers close the list. id appears twice, once under the alias _id, the column name
     * Android cursor adapters require.
     */
    private static String[] calcSelectStatement(final String entity) {
        final List<String> toReturn = new ArrayList<String>();

        toReturn.add("q.id _id");
        toReturn.add("q.id id");
        toReturn.add("q.entity entity");
        toReturn.add("q.entityId entityId");
        toReturn.add("q.code code");
        toReturn.add("q.time time");
        toReturn.add("q.type type");
        toReturn.add("q.displayname displayname");
        toReturn.add(calcNameColumn(entity));
        toReturn.add(calcImageColumn(entity));
        toReturn.add(calcFullDescColumn(entity));

        return toReturn.toArray(new String[toReturn.size()]);
    }

    /**
     * The LEFT OUTER JOIN keeps every code row even when no row of the entity table matches its
     * entityId. For entity 'sessions' this gives qrcodes_custom q LEFT OUTER JOIN sessions ON
     * q.entityId=sessions.id.
     */
    private static String calcTablesStatement(final Context context, final String entity) {
        return "qrcodes_custom q LEFT OUTER JOIN " + entity + " ON q.entityId=" + entity + ".id";
    }

    /**
     * Keeps codes that point at an existing row of this entity table, plus codes with no entity,
     * within one namespace. For entity 'games' and namespace 3 the text is ((q.entity='games' AND
     * q.entityId=games.id)  OR (q.entity IS NULL)) AND q._namespace=3. The entity name is written
     * into the SQL rather than bound, so it has to be a plain table name.
     */
    protected static String calcWhereStatement(final String entity,
                                               final long namespace) {
        final StringBuilder sb = new StringBuilder();

        sb.append("((q.entity='").append(entity).append("' AND q.entityId=")
                .append(entity).append(".id)  OR (q.entity IS NULL)) AND q._namespace=")
                .append(namespace);
        return sb.toString();
    }

    /**
     * Returns true whenever the DELETE runs without an SQLException, including when no row has the
     * given id. An SQLException is caught and reported only as false.
     */
    protected static boolean deleteMyQRCode(final SQLiteDatabase db, final long id) {
        boolean wasDeleted = false;

        try {
            final StringBuilder builder = new StringBuilder();
            builder.append("DELETE FROM ").append("qrcodes_custom").append(" WHERE id");
            builder.append(" = ").append(id);
            final String statement = builder.toString();

            db.execSQL(statement);
            wasDeleted = true;
        } catch (final SQLException ex) {
            // Errored
        }

        return wasDeleted;
    }

    public static EasyCursor getMyQRCodes(final SQLiteDatabase db,
                                             final Context context,
                                             final long namespace) {

        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String q = "";
        final Set<String> ss = new HashSet<String>();

        // The tables searched are the favouritable entities without ad hoc agenda items, plus
        // games and info pages.
        final List<String> l = new ArrayList<String>(Arrays.asList(UdmEntityLists.getFavouritableEntities()));
        l.remove("adhocagendaitems");
        l.add(GenieEntity.GAME.getEntityName());
        l.add(GenieEntity.INFOPAGE.getEntityName());

        // Each entity gets its own sub-query from the same builder. setTables is reset on every
        // pass so each sub-query joins its own table, and setDistinct drops duplicate rows within
        // a sub-query.
        for (final String entity : l) {
            final String[] sqlSelectParam = calcSelectStatement(entity);
            final String tablesStatement = calcTablesStatement(context, entity);

            if ((sqlSelectParam != null)
                    && (tablesStatement != null)
                    && (entity != null)) {
                queryBuilder.setDistinct(true);
                queryBuilder.setTables(tablesStatement);

                // The entity name is passed as the discriminator column name and "TEXT" as its
                // value. No selection arguments are given, because the filter carries its values
                // inline.
                final String query = queryBuilder.buildUnionSubQuery(
                        entity,
                        sqlSelectParam,
                        calcColumnsPresentInTable(entity),
                        0, "TEXT", calcWhereStatement(entity, namespace),
                        null,
                        null,
                        null);

                ss.add(query);
            }
        }


        // The sub-queries sit in a HashSet, so their order inside the UNION varies, but the outer
        // ORDER BY time DESC fixes the result order. UNION, unlike UNION ALL, also merges rows
        // that come out identical across sub-queries.
        q = queryBuilder.buildUnionQuery(SetUtils.convertStringSetToArray(ss),
                "time DESC", null);

        final EasyCompatSqlModelBuilder builder = new EasyCompatSqlModelBuilder();
        builder.setQueryParams(q, null);

        return builder.build().execute(db);

    }

    /**
     * Stores a code with its type and display name and no entity. If the namespace already holds
     * the same code, nothing is written and the result is still true: saving 'ABC' twice in
     * namespace 5 inserts one row and returns true both times. time comes from SQLite's
     * datetime(), the current UTC date and time. The result is false only when the INSERT throws
     * an SQLException, which is logged.
     */
    protected static boolean saveQRCode(final SQLiteDatabase db,
                                        final long namespace,
                                        final String code,
                                        final String qrType,
                                        final String qrDisplayname) {

        boolean success = false;
        final SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        final String[] sqlSelect = {"id _id"};
        qBuilder.setTables("qrcodes_custom");

        String selection = "";
        String[] selectionArgs = null;

        selection = "code=? AND _namespace=?";
        selectionArgs = new String[]{code, String.valueOf(namespace)};

        // Code and namespace are bound as arguments. The cursor is only counted and is closed on
        // both branches below.
        final Cursor existingCodeCursor = qBuilder.query(db, sqlSelect, selection, selectionArgs, null, null, null);

        if (existingCodeCursor.getCount() < 1) {
            try {

                final StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO qrcodes_custom (")
                        .append("id, ")
                        .append("_namespace, ")
                        .append("type, ")
                        .append("time, ")
                        .append("displayname, ")
                        .append("code) ")
                        .append(" VALUES ")
                        .append("(null,?,?,datetime(),?,?")
                        .append(")");


                final String statement = builder.toString();

                // Values are bound so that quotes in the payload or label cannot break the statement
                db.execSQL(statement, new Object[]{
                        String.valueOf(namespace),
                        String.valueOf(qrType),
                        String.valueOf(qrDisplayname),
                        String.valueOf(code)});
                success = true;
                DbHelper.close(existingCodeCursor);

            } catch (final SQLException e) {
                Log.err("^ QRCODE: not inserted : " + e.getMessage());
            } finally {
                DbHelper.close(existingCodeCursor);
                if (!success) {
                    DbHelper.close(existingCodeCursor);
                }
            }


        } else {
            DbHelper.close(existingCodeCursor);
            success = true;
        }


        return success;
    }

    /**
     * Uses the same check-then-insert flow as the display-name overload, but records the entity
     * table name and row id the code refers to, with displayname left as an empty string. Those
     * two columns are what calcWhereStatement matches when getMyQRCodes joins a code back to its
     * row.
     */
    protected static boolean saveQRCode(final SQLiteDatabase db,
                                        final long namespace,
                                        final String code,
                                        final String qrType,
                                        final String entity,
                                        final Long id) {

        boolean success = false;
        final SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        final String[] sqlSelect = {"id _id"};
        qBuilder.setTables("qrcodes_custom");

        String selection = "";
        String[] selectionArgs = null;

        selection = "code=? AND _namespace=?";
        selectionArgs = new String[]{code, String.valueOf(namespace)};

        final Cursor existingCodeCursor = qBuilder.query(db, sqlSelect, selection, selectionArgs, null, null, null);

        if (existingCodeCursor.getCount() < 1) {
            try {

                final StringBuilder builder = new StringBuilder();
                builder.append("INSERT INTO qrcodes_custom (")
                        .append("id, ")
                        .append("_namespace, ")
                        .append("type, ")
                        .append("time, ")
                        .append("displayname, ")
                        .append("code, ")
                        .append("entity, ")
                        .append("entityId) ")
                        .append(" VALUES ")
                        .append("(null,?,?,datetime(),'',?,?,?")
                        .append(")");


                final String statement = builder.toString();

                // Values are bound so that quotes in the payload cannot break the statement
                db.execSQL(statement, new Object[]{
                        String.valueOf(namespace),
                        String.valueOf(qrType),
                        String.valueOf(code),
                        String.valueOf(entity),
                        String.valueOf(id)});
                success = true;
                DbHelper.close(existingCodeCursor);

            } catch (final SQLException e) {
                Log.err("^ QRCODE: not inserted : " + e.getMessage());
            } finally {
                DbHelper.close(existingCodeCursor);
                if (!success) {
                    DbHelper.close(existingCodeCursor);
                }
            }


        } else {
            DbHelper.close(existingCodeCursor);
            success = true;
        }


        return success;
    }
}
